/*
 * Server-to-client payload carrying the current ModuleRule. On receipt, the client stores it in
 * ModulePolicy on its main thread and closes any open rule prompt. It reuses ModuleRule's stream
 * codec, so on the wire it is only the tier.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.client.ModuleRulePromptScreen;
import com.ixtavio.dgmodules.modulerule.ModulePolicy;
import com.ixtavio.dgmodules.modulerule.ModuleRule;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The world's module rule, sent on login and after the choice; the client keeps it. */
public record S2CModuleRule(ModuleRule rule) implements CustomPacketPayload {
    public static final Type<S2CModuleRule> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "s2c_module_rule"));
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CModuleRule> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> ModuleRule.STREAM_CODEC.encode(buf, msg.rule),
            buf -> new S2CModuleRule(ModuleRule.STREAM_CODEC.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CModuleRule msg, IPayloadContext context) {
        // enqueueWork runs the update on the client's main thread, where screens may be opened and
        // closed.
        context.enqueueWork(() -> {
            // Writes ModulePolicy's volatile static, so every later isAllowed check on this client
            // uses the server's tier instead of the ORIGINAL default.
            ModulePolicy.setRule(msg.rule);
            // A rule chosen by someone else ends this client's prompt.
            ModuleRulePromptScreen.closeIfOpen();
        });
    }
}
