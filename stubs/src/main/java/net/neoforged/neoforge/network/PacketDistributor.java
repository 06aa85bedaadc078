// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (dgmodules stubs): sends through standin.host.Network.
package net.neoforged.neoforge.network;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.host.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.sendToServer(payload);
        for (CustomPacketPayload p : payloads) {
            Network.sendToServer(p);
        }
    }

    /**
     * Each extra payload is sent as its own message here; NeoForge instead wraps a payload given
     * with extras into a single bundle packet, so they arrive together.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.sendToPlayer(player, payload);
        for (CustomPacketPayload p : payloads) {
            Network.sendToPlayer(player, p);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        tracking(entity, false, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        tracking(entity, true, payload, payloads);
    }

    /** Every player in the entity's level tracks it (the stand-in has no view distance). */
    private static void tracking(Entity entity, boolean self, CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send clientbound payloads on the client");
        }
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (self && entity instanceof ServerPlayer player) {
            targets.add(player);
        }
        for (ServerPlayer player : level.players()) {
            if (player != entity) {
                targets.add(player);
            }
        }
        targets.forEach(player -> sendToPlayer(player, payload, payloads));
    }
}
