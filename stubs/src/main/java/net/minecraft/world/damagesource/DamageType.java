// Stand-in for Minecraft's DamageType (dgmodules stubs).
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
