/*
 * Connects grievous wounds to server events. A player holding the module tags the projectiles they
 * spawn, and damage from a tagged projectile or from the player's own direct hit applies the
 * wound. A wounded entity cannot heal. A wounded player taking lethal damage, or any wounded
 * entity dying, gets a death lock, and a lowest-priority death handler un-cancels deaths that
 * other handlers cancelled while the lock or wound holds. Health is checked before and after every
 * living tick. Respawn clears the lock, and leaving the level clears the state.
 */
package com.ixtavio.dgmodules.logic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "dgmodules", bus = EventBusSubscriber.Bus.GAME)
public final class GrievousWoundsEvents {
    private GrievousWoundsEvents() {}

    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        // The tag is written when the projectile spawns, so later damage counts even if the
        // shooter no longer holds the module.
        if (event.getEntity() instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer player) {
            if (!GrievousWoundsLogic.playerHasHeldModule(player)) {
                return;
            }
            projectile.getPersistentData().putBoolean("dg_grievous_wounds", true);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living) {
            GrievousWoundsLogic.clearStateOnLeave(living);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTickPre(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            GrievousWoundsLogic.monitorHealth(living);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            GrievousWoundsLogic.monitorHealth(living);
            GrievousWoundsLogic.tick(living);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        // Zero or negative damage neither applies nor extends the wound.
        if (event.getEntity().level().isClientSide() || event.getNewDamage() <= 0.0F) {
            return;
        }
        DamageSource source = event.getSource();
        Entity direct = source.getDirectEntity();
        boolean fromMarkedProjectile = direct != null
                && direct.getPersistentData().getBoolean("dg_grievous_wounds");
        // Requires the direct entity to be the player, so only melee counts here. Projectiles
        // count only through the spawn-time tag.
        boolean fromHeldWeapon = source.getEntity() instanceof ServerPlayer player
                && direct == player
                && GrievousWoundsLogic.playerHasHeldModule(player);
        if (fromMarkedProjectile || fromHeldWeapon) {
            GrievousWoundsLogic.apply(event.getEntity());
        }
        // Locks a wounded player when this hit reaches their health plus absorption. With 6 health
        // and 4 absorption, 10 damage locks them and 9.9 does not.
        if (event.getEntity() instanceof ServerPlayer player
                && GrievousWoundsLogic.isActive(player)
                && event.getNewDamage() >= player.getHealth() + player.getAbsorptionAmount()) {
            GrievousWoundsLogic.markDeathLock(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (GrievousWoundsLogic.skipsOwnDeathFinalization(target, event.getSource())) {
            return;
        }
        if (!GrievousWoundsLogic.isActive(target)) {
            return;
        }
        GrievousWoundsLogic.markDeathLock(target);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void enforceWoundedDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) {
            return;
        }
        if (GrievousWoundsLogic.skipsOwnDeathFinalization(target, event.getSource())) {
            return;
        }
        if (!GrievousWoundsLogic.isActive(target) && !GrievousWoundsLogic.isDeathLocked(target)) {
            return;
        }
        GrievousWoundsLogic.markDeathLock(target);
        if (event.isCanceled()) {
            event.setCanceled(false);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GrievousWoundsLogic.clearDeathLock(player);
        }
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (event.getEntity().level().isClientSide() || !GrievousWoundsLogic.isActive(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
    }
}
