// Stand-in host (dgmodules stubs): an in-process server with one overworld; start, join, tick, respawn, leave, stop (restart with the same Storage).
package standin.host;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class StandInServer {
    /** The world's saved files (level time, saved data); reuse it in start(storage) to model a restart. */
    public static final class Storage {
        public final Map<String, CompoundTag> files = new HashMap<>();
    }

    private final Storage storage;
    private final MinecraftServer server;

    private StandInServer(Storage storage) {
        this.storage = storage;
        this.server = new MinecraftServer(storage.files);
    }

    public static StandInServer start() { return start(new Storage()); }

    /** Loads the mod (once per JVM), makes the server, posts LevelEvent.Load per level and ServerStartedEvent. */
    public static StandInServer start(Storage storage) {
        ModLoader.load();
        StandInServer host = new StandInServer(storage);
        for (ServerLevel level : host.server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        return host;
    }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return server.overworld(); }
    public Storage storage() { return storage; }

    /** A player with the offline UUID of name joins at 0,0,0 (PlayerLoggedInEvent, StartTracking). */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        player.moveTo(0.0, 0.0, 0.0, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void leave(ServerPlayer player) { server.getPlayerList().remove(player); }

    /** Vanilla respawn: returns the new ServerPlayer (same UUID and entity id); posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player) { return server.getPlayerList().respawn(player, false); }

    /** Creates an entity of the type at x,y,z facing yaw 0 and adds it to the overworld; null when the join event cancels it. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(server.overworld());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        return server.overworld().addFreshEntity(entity) ? entity : null;
    }

    public void tick() { server.tickServer(() -> true); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** ServerStoppingEvent, players log out, data saved into the Storage, LevelEvent.Unload per level. */
    public void stop() {
        server.stopServer();
    }
}
