// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (dgmodules stubs): compared by identity.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }
    @Override public String toString() { return name; }

    public enum Mode { LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
