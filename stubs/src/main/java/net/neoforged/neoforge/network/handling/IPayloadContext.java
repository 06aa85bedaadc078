// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (dgmodules stubs).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The stand-in host has one thread: the task runs at once and its exceptions propagate. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The receiving side's player: the ServerPlayer on the server, the client's own player on the client. */
    Player player();
}
