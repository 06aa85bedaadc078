// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (dgmodules stubs): the client's own entities, ticks and particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    /** Every particle added, in order. */
    public final List<Particle> particles = new ArrayList<>();

    public record Particle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) { }

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, true, registryAccess); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    /** Adds (or replaces) the entity with its id, as the client does for a spawn packet. */
    public void addEntity(Entity entity) {
        removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.setRemoved(reason);
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(getAllEntities()); }

    public void tickEntities() {
        // Every entity is ticked on its own, riders included, unlike Minecraft, which skips
        // passengers here and ticks them through their vehicle.
        for (Entity entity : List.copyOf(getAllEntities())) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            ++entity.tickCount;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Particles are only recorded, never spawned or drawn as Minecraft's particle engine
        // would.
        particles.add(new Particle(options, x, y, z, xd, yd, zd));
    }
}
