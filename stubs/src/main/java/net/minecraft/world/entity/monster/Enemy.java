// Stand-in for Minecraft's Enemy (dgmodules stubs): marker for hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {}
