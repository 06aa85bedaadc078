/*
 * Carries a client's chosen module rule to the server. There, the handler passes it to
 * ModuleRuleEventHandler.acceptRule on the server thread, together with the sending player, and
 * acceptRule decides whether it takes effect.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.modulerule.ModuleRule;
import com.ixtavio.dgmodules.modulerule.ModuleRuleEventHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The rule a prompted player picked; only the world's first choice counts. */
public record C2SModuleRuleChoice(ModuleRule rule) implements CustomPacketPayload {
    public static final Type<C2SModuleRuleChoice> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "c2s_module_rule_choice"));
    /**
     * Only the wrapped ModuleRule is encoded, using its own stream codec, so on the wire the
     * packet is just the tier's ordinal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SModuleRuleChoice> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> ModuleRule.STREAM_CODEC.encode(buf, msg.rule),
            buf -> new C2SModuleRuleChoice(ModuleRule.STREAM_CODEC.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SModuleRuleChoice msg, IPayloadContext context) {
        // enqueueWork moves the body from the network thread to the main server thread, where the
        // world's saved data may be changed.
        context.enqueueWork(() -> {
            // The pattern check both casts the player and drops the packet when the context's
            // player is not a ServerPlayer.
            if (context.player() instanceof ServerPlayer player) {
                ModuleRuleEventHandler.acceptRule(player, msg.rule);
            }
        });
    }
}
