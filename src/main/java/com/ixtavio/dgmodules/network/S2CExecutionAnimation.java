/*
 * Server-to-client payload that tells clients to animate a player's execution slash. It carries
 * the player's entity id, the charge id, the stage, two tick/yaw/pitch triples labelled start and
 * event, and the slash adjustment. Ticks go out as var-longs, angles as floats, and the adjustment
 * through C2SExecutionCharge.ADJUSTMENT_CODEC; the decode order mirrors encode exactly. handle
 * passes the message to ExecutionSlashRenderer.setAnimation on the client main thread.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.client.render.ExecutionSlashRenderer;
import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CExecutionAnimation(int playerId, int chargeId, C2SExecutionCharge.Stage stage, long startTick, float startYaw, float startPitch, long eventTick, float eventYaw, float eventPitch, ExecutionSlashGeometry.Adjustment adjustment) implements CustomPacketPayload {
	public static final Type<S2CExecutionAnimation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "s2c_execution_animation"));
	public static final StreamCodec<RegistryFriendlyByteBuf, S2CExecutionAnimation> STREAM_CODEC = StreamCodec.of(
			(buf, msg) -> {
				buf.writeVarInt(msg.playerId);
				buf.writeVarInt(msg.chargeId);
				buf.writeEnum(msg.stage);
				// writeVarLong keeps small tick values short on the wire, and the decoder reads
				// them back with readVarLong.
				buf.writeVarLong(msg.startTick);
				buf.writeFloat(msg.startYaw);
				buf.writeFloat(msg.startPitch);
				buf.writeVarLong(msg.eventTick);
				buf.writeFloat(msg.eventYaw);
				buf.writeFloat(msg.eventPitch);
				C2SExecutionCharge.ADJUSTMENT_CODEC.encode(buf, msg.adjustment);
			},
			buf -> new S2CExecutionAnimation(buf.readVarInt(), buf.readVarInt(), buf.readEnum(C2SExecutionCharge.Stage.class), buf.readVarLong(), buf.readFloat(), buf.readFloat(), buf.readVarLong(), buf.readFloat(), buf.readFloat(), C2SExecutionCharge.ADJUSTMENT_CODEC.decode(buf)));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(S2CExecutionAnimation msg, IPayloadContext context) {
		// Queued with enqueueWork so the renderer state changes on the main thread, not the
		// network thread.
		context.enqueueWork(() -> ExecutionSlashRenderer.setAnimation(msg));
	}
}
