// Stand-in for Minecraft's DataFixTypes (dgmodules stubs): names only, no fixing.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE }
