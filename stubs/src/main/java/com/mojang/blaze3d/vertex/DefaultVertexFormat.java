// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat (dgmodules stubs): the formats the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK"), NEW_ENTITY = new VertexFormat("NEW_ENTITY"),
            POSITION_COLOR = new VertexFormat("POSITION_COLOR"), POSITION_TEX = new VertexFormat("POSITION_TEX"),
            POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR");
}
