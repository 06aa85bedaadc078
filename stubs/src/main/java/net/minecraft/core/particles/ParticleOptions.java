// Stand-in for Minecraft's ParticleOptions (dgmodules stubs): marker for particle parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {}
