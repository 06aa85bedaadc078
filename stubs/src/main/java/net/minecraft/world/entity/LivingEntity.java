// Stand-in for Minecraft's LivingEntity (dgmodules stubs).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class);
    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float absorptionAmount;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public boolean dead;
    public int deathScore;
    public Player lastHurtByPlayer;
    public int lastHurtByPlayerTime;
    public LivingEntity lastHurtByMob;
    public int lastHurtByMobTimestamp;
    public LivingEntity lastHurtMob;
    public int lastHurtMobTimestamp;
    /** Who was given the kill credit when this entity died (stand-in record of awardKillScore). */
    public LivingEntity killCredit;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Only max health and movement speed; vanilla also adds armour, knockback resistance,
        // scale, gravity and more.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0F); }

    public float getHealth() { return this.entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) { this.entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, this.getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only clamped at zero; vanilla also caps absorption at the max absorption attribute.
     */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }
    public CombatTracker getCombatTracker() { return combatTracker; }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        amount = event.isCanceled() ? 0.0F : event.getAmount();
        if (amount <= 0.0F) return;
        float health = getHealth();
        if (health > 0.0F) setHealth(health + amount);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Much reduced: unlike vanilla NeoForge, there are no invulnerability frames, blocking,
        // knockback, sounds or incoming-damage event.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        actuallyHurt(source, amount);
        hurtTime = hurtDuration = 10;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** NeoForge 21.1 order: LivingDamageEvent.Pre, absorption, health, LivingDamageEvent.Post (no armour in the stand-in). */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        float absorbed = Math.min(getAbsorptionAmount(), Math.max(damage, 0.0F));
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float dealt = Math.max(damage - absorbed, 0.0F);
        if (dealt > 0.0F) {
            combatTracker.recordDamage(source, dealt);
            setHealth(getHealth() - dealt);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, dealt));
    }

    /** Posts LivingDeathEvent first (NeoForge CommonHooks.onLivingDeath) and stops when it is cancelled. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        LivingEntity killer = getKillCredit();
        if (deathScore >= 0 && killer != null) killer.awardKillScore(this, deathScore, source);
        killCredit = killer;
        // In this stub the entity is only marked dead; vanilla also drops loot, sets the dying
        // pose and broadcasts the death event.
        dead = true;
    }

    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    protected void tickDeath() {
        ++deathTime;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Vanilla also ticks effects, air supply and in-wall damage here.
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) --lastHurtByPlayerTime;
        else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (hurtTime > 0) --hurtTime;
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    /**
     * Vanilla aiStep also moves the entity and handles jumping and travel.
     */
    public void aiStep() { updateSwingTime(); }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = tickCount;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The swing length is fixed at six ticks and updateSelf is ignored; vanilla scales it by
        // haste and mining fatigue and sends an animation packet.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        } else if (!swinging) {
            swingTime = 0;
        }
    }
}
