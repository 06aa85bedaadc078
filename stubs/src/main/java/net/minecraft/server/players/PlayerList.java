// Stand-in for Minecraft's PlayerList (dgmodules stubs): login, logout, respawn, broadcast.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Gives the player a connection, adds it to its level and the list, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        // No saved player data is loaded here, unlike Minecraft.
        if (player.connection == null) player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void removeAll() { List.copyOf(players).forEach(this::remove); }

    /** As vanilla: a new ServerPlayer with the same profile, entity id and connection replaces the old one; posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        // This is always the overworld here, where Minecraft picks the player's respawn level,
        // such as that of a bed.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        if (player.connection != null) player.connection.player = player;
        player.restoreFrom(old, keepEverything);
        player.setId(old.getId());
        players.add(player);
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : players) p.connection.send(packet);
    }
}
