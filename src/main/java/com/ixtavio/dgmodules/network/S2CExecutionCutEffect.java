/*
 * Server-to-client payload describing a cut effect on an entity: its id, a double-precision
 * position, a normal vector, a direction vector, a width and height, and a start tick. The codec
 * writes these 13 fields in declaration order, and decode reads them back in that same order.
 * handle queues the message for ExecutionSlashRenderer.addCut on the client main thread.
 */
package com.ixtavio.dgmodules.network;

import com.ixtavio.dgmodules.client.render.ExecutionSlashRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CExecutionCutEffect(int entityId, double x, double y, double z, float normalX, float normalY, float normalZ, float directionX, float directionY, float directionZ, float width, float height, long startTick) implements CustomPacketPayload {
	public static final Type<S2CExecutionCutEffect> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dgmodules", "s2c_execution_cut_effect"));
	public static final StreamCodec<RegistryFriendlyByteBuf, S2CExecutionCutEffect> STREAM_CODEC = StreamCodec.of(
			(buf, msg) -> {
				buf.writeVarInt(msg.entityId());
				// Position uses doubles, while the normal, direction and size use floats.
				buf.writeDouble(msg.x());
				buf.writeDouble(msg.y());
				buf.writeDouble(msg.z());
				buf.writeFloat(msg.normalX());
				buf.writeFloat(msg.normalY());
				buf.writeFloat(msg.normalZ());
				buf.writeFloat(msg.directionX());
				buf.writeFloat(msg.directionY());
				buf.writeFloat(msg.directionZ());
				buf.writeFloat(msg.width());
				buf.writeFloat(msg.height());
				// The start tick goes last as a var-long, matching the final readVarLong in the
				// decoder.
				buf.writeVarLong(msg.startTick());
			},
			buf -> new S2CExecutionCutEffect(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarLong()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(S2CExecutionCutEffect msg, IPayloadContext context) {
		// Runs addCut on the main thread through enqueueWork.
		context.enqueueWork(() -> ExecutionSlashRenderer.addCut(msg));
	}
}
