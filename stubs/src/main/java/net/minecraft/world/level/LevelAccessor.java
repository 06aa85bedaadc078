// Stand-in for Minecraft's LevelAccessor (dgmodules stubs).
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public interface LevelAccessor extends CollisionGetter {
    boolean isClientSide();

    MinecraftServer getServer();
}
