// Stand-in for Minecraft's Entity (dgmodules stubs): position, rotation, box, data, removal.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.entity.PartEntity;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xOld, yOld, zOld;
    public int tickCount;
    private RemovalReason removalReason;
    private boolean invulnerable;
    private boolean invisible;
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    /** Size of the bounding box set by setPos (the type's size; parts set their own). */
    public EntityDimensions dimensions;
    public final RandomSource random = RandomSource.create();


    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public SynchedEntityData getEntityData() { return entityData; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        // Only the position and box change here; vanilla also updates the block and chunk position
        // and notifies the level callback.
        bb = dimensions.makeBoundingBox(position);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xOld = position.x;
        yOld = position.y;
        zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * A non-finite angle is dropped silently here; vanilla also logs a warning.
     */
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }

    public void turn(double yRotDelta, double xRotDelta) {
        float dx = (float) xRotDelta * 0.15F;
        float dy = (float) yRotDelta * 0.15F;
        setXRot(getXRot() + dx);
        setYRot(getYRot() + dy);
        xRotO = Mth.clamp(xRotO + dx, -90.0F, 90.0F);
        yRotO += dy;
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cp = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cp, -Mth.sin(pitch), Mth.cos(yaw) * cp);
    }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public void tick() { baseTick(); }
    /**
     * Empty here; vanilla baseTick updates fire, water, lava, portal and other per-tick state.
     */
    public void baseTick() {}

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.onEntityRemoved(this);
    }

    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerableTo(DamageSource source) {
        // Leaves out vanilla's fire-immunity and fall-damage-immunity checks, so only removal and
        // the invulnerable flag count.
        return isRemoved() || invulnerable && !source.bypassesInvulnerability() && !source.isCreativePlayer();
    }

    public boolean isAttackable() { return true; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public void awardKillScore(Entity killed, int score, DamageSource source) {}

    public boolean isMultipartEntity() { return false; }
    public PartEntity<?>[] getParts() { return null; }

    /** Movement of box stopped by shapes; the stand-in world has no block shapes, so only an empty world is supported. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        if (!shapes.isEmpty() || level.getBlockCollisions(entity, box.expandTowards(movement)).iterator().hasNext()) {
            throw new UnsupportedOperationException("The stand-in world has no collision shapes");
        }
        return movement;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[id=" + id + ", " + position + (isRemoved() ? ", removed=" + removalReason : "") + "]"; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
