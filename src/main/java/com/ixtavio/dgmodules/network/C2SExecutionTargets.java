/*
 * Client request to replace the execution target rules on a module inside an item that is being
 * configured in an open menu. It is serialized as container id, provider UUID, then the rules
 * through ExecutionTargetRules.STREAM_CODEC, which throws on invalid rules. handle queues apply on
 * the main thread. apply checks the open menu and its id, finds the host by provider id, stores
 * the rules on the first execution module entity, and broadcasts menu changes only when it saved
 * them.
 */
package com.ixtavio.dgmodules.network;

import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SExecutionTargets(int containerId, UUID providerId, ExecutionTargetRules rules) implements CustomPacketPayload {
	public static final Type<C2SExecutionTargets> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "execution_targets"));
	public static final StreamCodec<RegistryFriendlyByteBuf, C2SExecutionTargets> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public C2SExecutionTargets decode(RegistryFriendlyByteBuf buf) {
			return new C2SExecutionTargets(buf.readVarInt(), buf.readUUID(), ExecutionTargetRules.STREAM_CODEC.decode(buf));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, C2SExecutionTargets message) {
			buf.writeVarInt(message.containerId);
			buf.writeUUID(message.providerId);
			ExecutionTargetRules.STREAM_CODEC.encode(buf, message.rules);
		}
	};

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(C2SExecutionTargets message, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				apply(player, message);
			}
		});
	}

	public static boolean apply(ServerPlayer player, C2SExecutionTargets message) {
		// A packet for a menu the player has closed or switched away from gets ignored because the
		// container ids do not match.
		if (!(player.containerMenu instanceof ConfigurableItemMenu menu) || menu.containerId != message.containerId) {
			return false;
		}
		var saved = false;
		// Java skips close for a null resource, so the null check inside is valid; the host is
		// closed when the block ends, before broadcastChanges runs.
		try (var host = menu.findHost(message.providerId, player.registryAccess())) {
			if (host == null) {
				return false;
			}
			// Only the first entity of this type that is an ExecutionModuleEntity receives the
			// rules; other instances are filtered out.
			var module = host.getEntitiesByType(ExecutionModuleType.INSTANCE).filter(ExecutionModuleEntity.class::isInstance).map(ExecutionModuleEntity.class::cast).findFirst().orElse(null);
			if (module != null) {
				module.setTargetRules(message.rules);
				saved = true;
			}
		}
		if (saved) {
			menu.broadcastChanges();
		}
		// True only if a module actually received the new rules.
		return saved;
	}
}
