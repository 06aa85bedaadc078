// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform (dgmodules stubs): a named uniform that keeps its float values.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public final String name;
    public final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    public void set(float x) { values[0] = x; }
}
