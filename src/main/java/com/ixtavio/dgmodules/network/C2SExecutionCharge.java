/*
 * Client-to-server payload that reports one stage of an execution charge: a charge id, START,
 * RELEASE or CANCEL, the view yaw and pitch, and a slash adjustment of roll and offset. Encode and
 * decode use the same fixed field order, so both must change together. handle moves work to the
 * main thread and passes only messages from a ServerPlayer to ExecutionSlashLogic.handleCharge.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.ixtavio.dgmodules.logic.ExecutionSlashLogic;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SExecutionCharge(int chargeId, Stage stage, float yaw, float pitch, ExecutionSlashGeometry.Adjustment adjustment) implements CustomPacketPayload {
	/**
	 * Package-visible so S2CExecutionAnimation reuses it; it writes roll and then offset as two
	 * floats.
	 */
	static final StreamCodec<ByteBuf, ExecutionSlashGeometry.Adjustment> ADJUSTMENT_CODEC = StreamCodec.of(
			(buf, value) -> {
				buf.writeFloat(value.roll());
				buf.writeFloat(value.offset());
			},
			buf -> new ExecutionSlashGeometry.Adjustment(buf.readFloat(), buf.readFloat()));

	public static final Type<C2SExecutionCharge> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "c2s_execution_charge"));
	public static final StreamCodec<RegistryFriendlyByteBuf, C2SExecutionCharge> STREAM_CODEC = StreamCodec.of(
			(buf, msg) -> {
				buf.writeVarInt(msg.chargeId);
				buf.writeEnum(msg.stage);
				buf.writeFloat(msg.yaw);
				buf.writeFloat(msg.pitch);
				ADJUSTMENT_CODEC.encode(buf, msg.adjustment);
			},
			buf -> new C2SExecutionCharge(buf.readVarInt(), buf.readEnum(Stage.class), buf.readFloat(), buf.readFloat(), ADJUSTMENT_CODEC.decode(buf)));

	/**
	 * Sends no slash adjustment by using Adjustment.NONE.
	 */
	public C2SExecutionCharge(int chargeId, Stage stage, float yaw, float pitch) {
		this(chargeId, stage, yaw, pitch, ExecutionSlashGeometry.Adjustment.NONE);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(C2SExecutionCharge msg, IPayloadContext context) {
		// enqueueWork runs the lambda on the main game thread instead of the network thread that
		// received the packet.
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				ExecutionSlashLogic.handleCharge(player, msg);
			}
		});
	}

	/**
	 * writeEnum sends the ordinal, so reordering these constants changes what received values
	 * mean.
	 */
	public enum Stage {START, RELEASE, CANCEL}
}
