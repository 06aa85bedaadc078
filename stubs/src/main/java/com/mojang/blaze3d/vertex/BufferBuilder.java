// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder (dgmodules stubs): records vertices instead of packing bytes.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current;
    private boolean closed;

    /**
     * The buffer, mode and format are ignored, so each vertex keeps every attribute it is given;
     * Minecraft's builder writes only the format's elements into the byte buffer.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) { }

    public List<Vertex> vertices() { return vertices; }
    public void close() { closed = true; }

    private Vertex cur() {
        if (closed || current == null) throw new IllegalStateException("Not building!");
        return current;
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (closed) throw new IllegalStateException("Not building!");
        vertices.add(current = new Vertex(x, y, z));
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { cur().color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; return this; }
    @Override public VertexConsumer setUv(float u, float v) { cur().u = u; current.v = v; return this; }
    @Override public VertexConsumer setUv1(int u, int v) { cur().overlay = u & 0xFFFF | v << 16; return this; }
    @Override public VertexConsumer setUv2(int u, int v) { cur().light = u & 0xFFFF | v << 16; return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { cur().nx = x; current.ny = y; current.nz = z; return this; }

    /** One recorded vertex (colour ARGB, white unless set). */
    public static final class Vertex {
        public final float x, y, z;
        public int color = -1, overlay, light;
        public float u, v, nx, ny, nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
    }
}
