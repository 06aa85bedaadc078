// Stand-in for Minecraft's PlayerModelPart (dgmodules stubs).
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int getBit() { return ordinal(); }
    public int getMask() { return 1 << ordinal(); }
    public String getId() { return name().toLowerCase(java.util.Locale.ROOT); }
}
