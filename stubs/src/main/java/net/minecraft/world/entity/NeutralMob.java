// Stand-in for Minecraft's NeutralMob (dgmodules stubs): marker for mobs that anger when attacked.
package net.minecraft.world.entity;

public interface NeutralMob {}
