// Stand-in for Minecraft's VoxelShape (dgmodules stubs): type only; the stand-in world has no block shapes.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {}
