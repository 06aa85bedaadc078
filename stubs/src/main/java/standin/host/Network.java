// Stand-in host: the in-process connection between the server and the one client (dgmodules stubs).
package standin.host;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Every payload is encoded with its registered stream codec, decoded into a fresh copy and handed to the handler
 * registered for the receiving side. Payloads for a ServerPlayer without a connected client are only recorded.
 */
public final class Network {
    public enum Direction { TO_CLIENT, TO_SERVER }

    /** One send; {@code player} is the receiving ServerPlayer, null for TO_SERVER. */
    public record Sent(Direction direction, ServerPlayer player, CustomPacketPayload payload) {
    }

    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec,
            IPayloadHandler<CustomPacketPayload> toServer, IPayloadHandler<CustomPacketPayload> toClient) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new HashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();
    private static ServerPlayer serverSide;
    private static Player clientSide;

    private Network() {
    }

    public static void connect(ServerPlayer server, Player client) {
        serverSide = server;
        clientSide = client;
    }

    public static void disconnect() {
        serverSide = null;
        clientSide = null;
    }

    public static ServerPlayer serverSide() {
        return serverSide;
    }

    public static Player clientSide() {
        return clientSide;
    }

    public static List<Sent> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toServer, IPayloadHandler<T> toClient) {
        Registration r = new Registration((StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) codec,
                (IPayloadHandler<CustomPacketPayload>) toServer, (IPayloadHandler<CustomPacketPayload>) toClient);
        if (PAYLOADS.putIfAbsent(type.id(), r) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(Direction.TO_CLIENT, player, payload, player == serverSide ? clientSide : null);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (serverSide == null) {
            throw new IllegalStateException("No client is connected to send " + payload.type().id());
        }
        send(Direction.TO_SERVER, serverSide, payload, serverSide);
    }

    private static void send(Direction direction, ServerPlayer linked, CustomPacketPayload payload, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration r = PAYLOADS.get(id);
        if (r == null) {
            throw new IllegalStateException("Payload " + id + " is not registered");
        }
        IPayloadHandler<CustomPacketPayload> handler = direction == Direction.TO_CLIENT ? r.toClient : r.toServer;
        if (handler == null) {
            throw new IllegalStateException("Payload " + id + " may not be sent " + direction);
        }
        SENT.add(new Sent(direction, direction == Direction.TO_CLIENT ? linked : null, payload));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), linked.registryAccess());
        r.codec.encode(buf, payload);
        CustomPacketPayload copy = r.codec.decode(buf);
        if (buf.isReadable()) {
            throw new DecoderException(buf.readableBytes() + " bytes left over after decoding " + id);
        }
        buf.release();
        if (receiver != null) {
            // The handler is called synchronously inside send, so it has run before sendToPlayer
            // or sendToServer returns, unlike on a real connection.
            handler.handle(copy, new IPayloadContext() {
                // The task runs at once on the caller's thread, whereas NeoForge queues it for the
                // main thread and completes the future later.
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }

                public Player player() {
                    return receiver;
                }
            });
        }
    }
}
