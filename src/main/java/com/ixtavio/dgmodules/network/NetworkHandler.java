/*
 * Registers the mod's seven payloads during RegisterPayloadHandlersEvent, binding each one to its
 * type, stream codec and handler. Two thin helpers send payloads through NeoForge's
 * PacketDistributor. A payload left out of register can be neither sent nor handled, and the
 * direction chosen for each must match the side that sends it.
 */
package com.ixtavio.dgmodules.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload of the mod with its stream codec and handler, and sends them.
 */
public final class NetworkHandler {
    private NetworkHandler() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server compare this version string when they connect, so changing it makes
        // builds with a different string incompatible.
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer entries handle packets that arrive from the client, and playToClient
        // entries handle packets that arrive from the server.
        registrar.playToServer(C2SExecutionCharge.TYPE, C2SExecutionCharge.STREAM_CODEC, C2SExecutionCharge::handle);
        registrar.playToServer(C2SExecutionTargets.TYPE, C2SExecutionTargets.STREAM_CODEC, C2SExecutionTargets::handle);
        registrar.playToClient(S2CExecutionAnimation.TYPE, S2CExecutionAnimation.STREAM_CODEC, S2CExecutionAnimation::handle);
        registrar.playToClient(S2CExecutionCutEffect.TYPE, S2CExecutionCutEffect.STREAM_CODEC, S2CExecutionCutEffect::handle);
        registrar.playToClient(S2CModuleRule.TYPE, S2CModuleRule.STREAM_CODEC, S2CModuleRule::handle);
        registrar.playToClient(S2CModuleRulePrompt.TYPE, S2CModuleRulePrompt.STREAM_CODEC, S2CModuleRulePrompt::handle);
        registrar.playToServer(C2SModuleRuleChoice.TYPE, C2SModuleRuleChoice.STREAM_CODEC, C2SModuleRuleChoice::handle);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sends to one connected player's connection; it is only usable from the server side.
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // Only usable on the client, which has a single connection, to the server.
        PacketDistributor.sendToServer(payload);
    }
}
