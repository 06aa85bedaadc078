// Stand-in for Minecraft's Packet (dgmodules stubs): marker of a vanilla packet.
package net.minecraft.network.protocol;

public interface Packet<T> {}
