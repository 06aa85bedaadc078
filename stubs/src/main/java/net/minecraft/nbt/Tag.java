// Stand-in for Minecraft's Tag (dgmodules stubs).
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
