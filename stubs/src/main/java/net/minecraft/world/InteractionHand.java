// Stand-in for Minecraft's InteractionHand (dgmodules stubs).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
