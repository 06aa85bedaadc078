// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (dgmodules stubs): BufferSource records every flushed vertex per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    VertexConsumer getBuffer(RenderType type);

    /** Like vanilla's shared buffer, starting a second type ends the open one; ended builders refuse further vertices. */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private RenderType open;
        private BufferBuilder builder;
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();
        private int batches;

        public BufferSource(ByteBufferBuilder sharedBuffer) { this.sharedBuffer = sharedBuffer; }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (type != open) {
                endBatch();
                open = type;
                builder = new BufferBuilder(sharedBuffer, type.mode(), type.format());
            }
            return builder;
        }

        public void endBatch() {
            if (open != null) endBatch(open);
        }

        public void endBatch(RenderType type) {
            if (type != open) return;
            builder.close();
            if (!builder.vertices().isEmpty()) {
                // Minecraft's BufferSource uploads and draws the finished batch at this point, but
                // this stub draws nothing. Instead it adds the batch's vertices to a record kept
                // for each type, and counts only batches that had vertices.
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(builder.vertices());
                batches++;
            }
            open = null;
            builder = null;
        }

        public List<BufferBuilder.Vertex> drawn(RenderType type) { return drawn.getOrDefault(type, List.of()); }
        public Map<RenderType, List<BufferBuilder.Vertex>> drawn() { return drawn; }
        public int batchCount() { return batches; }
        public void clearRecord() { drawn.clear(); batches = 0; }
    }
}
