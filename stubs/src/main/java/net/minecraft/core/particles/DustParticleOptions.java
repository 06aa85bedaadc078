// Stand-in for Minecraft's DustParticleOptions (dgmodules stubs): 1.21.1 colour + scale form.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.clamp(scale, 0.01F, 4.0F);
    }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
}
