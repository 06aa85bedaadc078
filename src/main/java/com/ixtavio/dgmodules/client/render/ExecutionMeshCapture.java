/*
 * Serves as a buffer source that records what an entity renderer draws instead of drawing it,
 * turning the vertex stream into the face list that ExecutionCutMesh splits. getBuffer hands out
 * one recording consumer per accepted render type, all appending to a shared face list and vertex
 * counter. finish must be called after rendering to flush pending vertices, and it returns an
 * empty list when the capture was rejected.
 */
package com.ixtavio.dgmodules.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

final class ExecutionMeshCapture implements MultiBufferSource {
    /**
     * Limit across all layers of one capture; the 32769th vertex marks the capture invalid.
     */
    private static final int VERTEX_LIMIT = 32_768;

    private final Map<RenderType, Consumer> layers = new LinkedHashMap<>();
    private final List<ExecutionCutMesh.Face> faces = new ArrayList<>();
    /**
     * Consumer with no type, which ignores every vertex; it is handed out for layers that cannot
     * be recorded.
     */
    private final VertexConsumer discard = new Consumer(null, 0);
    private int vertexCount;
    private boolean invalid;

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Only entity and block vertex formats in quad or triangle mode are recorded; anything
        // else, such as lines, is dropped without error.
        if (type.format() != DefaultVertexFormat.NEW_ENTITY
                && type.format() != DefaultVertexFormat.BLOCK) {
            return discard;
        }
        int verticesPerFace = switch (type.mode()) {
            case QUADS -> 4;
            case TRIANGLES -> 3;
            default -> 0;
        };
        if (verticesPerFace == 0) {
            return discard;
        }
        return layers.computeIfAbsent(type, key -> new Consumer(key, verticesPerFace));
    }

    /**
     * Flushes each layer's last pending vertex. An overflow, a non-finite coordinate or a leftover
     * partial face discards the whole capture instead of returning a broken mesh.
     */
    List<ExecutionCutMesh.Face> finish() {
        if (invalid) {
            return List.of();
        }
        for (Consumer layer : layers.values()) {
            layer.finishVertex();
            if (invalid || !layer.face.isEmpty()) {
                return List.of();
            }
        }
        return faces;
    }

    private final class Consumer implements VertexConsumer {
        private final RenderType type;
        private final int verticesPerFace;
        private final List<ExecutionCutMesh.Vertex> face;
        private boolean hasVertex;
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;
        private float nx;
        private float ny;
        private float nz;
        private int color;
        private int overlay;
        private int light;

        Consumer(RenderType type, int verticesPerFace) {
            this.type = type;
            this.verticesPerFace = verticesPerFace;
            this.face = new ArrayList<>(verticesPerFace);
        }

        /**
         * Attributes arrive after addVertex, so the previous vertex is completed only here or in
         * finish. Each vertex starts as white with no overlay, light 0 and a zero normal, so unset
         * values do not carry over from the previous vertex.
         */
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            if (type == null || invalid) {
                return this;
            }
            finishVertex();
            if (++vertexCount > VERTEX_LIMIT || !Float.isFinite(x)
                    || !Float.isFinite(y) || !Float.isFinite(z)) {
                invalid = true;
                return this;
            }
            this.x = x;
            this.y = y;
            this.z = z;
            this.u = 0.0F;
            this.v = 0.0F;
            this.nx = 0.0F;
            this.ny = 0.0F;
            this.nz = 0.0F;
            this.color = 0xFFFFFFFF;
            this.overlay = OverlayTexture.NO_OVERLAY;
            this.light = 0;
            hasVertex = true;
            return this;
        }

        void finishVertex() {
            if (!hasVertex || invalid) {
                return;
            }
            hasVertex = false;
            face.add(new ExecutionCutMesh.Vertex(
                    new Vec3(x, y, z), color, u, v, overlay, light, new Vec3(nx, ny, nz)));
            // A face closes at 4 vertices for quads or 3 for triangles, and a copy is stored
            // before the working list is cleared.
            if (face.size() == verticesPerFace) {
                faces.add(new ExecutionCutMesh.Face(type, List.copyOf(face)));
                face.clear();
            }
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Packs ARGB: red 255, green 0, blue 0 and alpha 255 give 0xFFFF0000.
            color = (alpha & 0xFF) << 24
                    | (red & 0xFF) << 16
                    | (green & 0xFF) << 8
                    | blue & 0xFF;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // Swaps the red hurt-flash overlay row for the normal one, so fragments do not keep
            // the damage tint.
            if (v == OverlayTexture.v(true)) {
                v = OverlayTexture.v(false);
            }
            overlay = OverlayTexture.pack(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // Block light goes in the low 16 bits and sky light in the high 16: u 240 and v 240
            // give 0x00F000F0.
            light = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            return this;
        }
    }
}
