// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (dgmodules stubs): the matrices the renderer reads.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f projection = new Matrix4f(), modelView = new Matrix4f();

    public static Matrix4f getProjectionMatrix() { return projection; }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    /**
     * Copies into the shared matrix at once from any thread; Minecraft's defers calls made off the
     * render thread and also takes a vertex sorting.
     */
    public static void setProjectionMatrix(Matrix4f matrix) { projection.set(matrix); }
    public static void setModelViewMatrix(Matrix4f matrix) { modelView.set(matrix); }
}
