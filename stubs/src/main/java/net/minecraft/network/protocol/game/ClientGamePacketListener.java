// Stand-in for Minecraft's ClientGamePacketListener (dgmodules stubs): marker.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
