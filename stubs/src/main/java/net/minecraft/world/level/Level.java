// Stand-in for Minecraft's Level (dgmodules stubs).
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    /** Every playSound call, in order (for tests and the example). */
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess);
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public MinecraftServer getServer() { return null; }

    public abstract List<? extends Player> players();

    public Entity getEntity(int id) { return entities.get(id); }
    public Collection<Entity> getAllEntities() { return Collections.unmodifiableCollection(entities.values()); }

    /** Entities (and parts of multipart entities) whose box intersects box, except one, that pass the predicate. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) list.add(entity);
            if (entity.isMultipartEntity()) {
                for (PartEntity<?> part : entity.getParts()) {
                    if (part != except && part.getBoundingBox().intersects(box) && predicate.test(part)) list.add(part);
                }
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> list = new ArrayList<>();
        for (Entity e : getEntities(null, box, e -> type.isInstance(e))) if (predicate.test(type.cast(e))) list.add(type.cast(e));
        return list;
    }


    /** Adds the entity unless EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {}

    /** Called by Entity.setRemoved: drops the entity and posts EntityLeaveLevelEvent. */
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity.getId(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /**
     * Only appends the call to playedSounds; Minecraft's Level plays the sound or sends it to
     * nearby players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
