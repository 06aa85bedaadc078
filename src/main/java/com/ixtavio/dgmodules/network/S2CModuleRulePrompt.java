/*
 * Empty server-to-client payload whose arrival alone opens the rule prompt screen on the client's
 * main thread; the player's answer goes back as C2SModuleRuleChoice.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.client.ModuleRulePromptScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks a player of a world without a module rule to choose one. */
public record S2CModuleRulePrompt() implements CustomPacketPayload {
    public static final Type<S2CModuleRulePrompt> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "s2c_module_rule_prompt"));
    /**
     * Nothing is written or read: the payload's type id is all the client needs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CModuleRulePrompt> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new S2CModuleRulePrompt());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CModuleRulePrompt msg, IPayloadContext context) {
        // The screen is opened through the queue, on the client's main thread, rather than from
        // the network thread.
        context.enqueueWork(ModuleRulePromptScreen::open);
    }
}
