// Stand-in for Minecraft's ServerLevel (dgmodules stubs).
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, CompoundTag> disk;
    private final String directory;
    private final DimensionDataStorage dataStorage;

    /** disk: the world's files by name; this level reads "<dimension>/level.dat" and "<dimension>/data/<name>". */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> disk) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.disk = disk;
        this.directory = dimension.location() + "/";
        this.dataStorage = new DimensionDataStorage(disk, directory + "data/", server.registryAccess());
        CompoundTag levelData = disk.get(directory + "level.dat");
        // Game time is read from this dimension's own level.dat, while vanilla takes it from the
        // single level.dat of the world.
        if (levelData != null) setGameTime(levelData.getLong("Time"));
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return Collections.unmodifiableList(players); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public void tick(BooleanSupplier hasTimeLeft) {
        setGameTime(getGameTime() + 1);
        // Every live entity is ticked directly, riders included, while vanilla skips passengers
        // here and ticks them through their vehicle.
        for (Entity entity : List.copyOf(getAllEntities())) {
            if (!entity.isRemoved()) tickNonPassenger(entity);
        }
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        ++entity.tickCount;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    public boolean addNewPlayer(ServerPlayer player) { return addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }

    /** Every player in the level tracks every other entity in it (the stand-in has no view distance). */
    @Override
    protected void onEntityAdded(Entity entity) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
        if (entity instanceof ServerPlayer player) {
            players.add(player);
            for (Entity other : List.copyOf(getAllEntities())) {
                if (other != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        if (entity instanceof ServerPlayer player) players.remove(player);
    }

    /**
     * Writes only Time, into this dimension's own level.dat, while vanilla keeps one level.dat for
     * the whole world.
     */
    public void save() {
        dataStorage.save();
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", getGameTime());
        disk.put(directory + "level.dat", levelData);
    }
}
