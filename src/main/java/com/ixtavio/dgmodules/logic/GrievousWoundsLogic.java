package com.ixtavio.dgmodules.logic;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityDeadAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Grievous Wounds on the server. State is kept per entity UUID, so a respawned player (a new
 * object with the same UUID) is matched by clearDeathLock. While wounded, health can't rise; a
 * wounded or death-locked entity's death goes through even when something cancels it.
 */
public final class GrievousWoundsLogic {
    /** Wounds last this long after their last application (10 seconds). */
    public static final int WOUND_DURATION_TICKS = 200;

    private static final Map<UUID, State> STATES = new HashMap<>();

    private GrievousWoundsLogic() {}

    private static final class State {
        long woundedUntil = Long.MIN_VALUE; // game time the wounds end at
        float lowestHealth;                 // health seen while wounded; it may not rise above this
        boolean deathLocked;
        boolean zeroHealthPending;          // health was set to zero outside an execution
    }

    /** The grievous_wounds module is in the host of the player's main-hand item. */
    public static boolean playerHasHeldModule(ServerPlayer player) {
        try (ModuleHost host = DECapabilities.getHost(player.getMainHandItem())) {
            return host != null && host.getEntitiesByType(ModContent.GRIEVOUS_WOUNDS_TYPE).findAny().isPresent();
        }
    }

    /** Wounds the target, or restarts the time of the wounds it has. */
    public static void apply(LivingEntity target) {
        if (target.level().isClientSide()) {
            return;
        }
        State state = STATES.computeIfAbsent(target.getUUID(), id -> new State());
        if (!isActive(target)) {
            state.lowestHealth = target.getHealth();
        }
        state.woundedUntil = target.level().getGameTime() + WOUND_DURATION_TICKS;
    }

    public static boolean isActive(LivingEntity target) {
        State state = state(target);
        return state != null && target.level().getGameTime() < state.woundedUntil;
    }

    public static boolean shouldBlockHealthIncrease(LivingEntity target, float requestedHealth) {
        return isActive(target) && !(requestedHealth <= target.getHealth());
    }

    /** The value a direct health write is held to, or null when the write stands. */
    public static Float constrainDirectHealthWrite(LivingEntity target, float requestedHealth) {
        return shouldBlockHealthIncrease(target, requestedHealth) ? target.getHealth() : null;
    }

    /** Puts back a health rise that slipped past the other guards since the last look. */
    public static void monitorHealth(LivingEntity target) {
        if (!isActive(target)) {
            return;
        }
        State state = STATES.get(target.getUUID());
        float health = target.getHealth();
        if (!(health <= state.lowestHealth)) {
            target.setHealth(state.lowestHealth);
        } else {
            state.lowestHealth = health;
        }
    }

    /**
     * Finishes a pending zero-health death that nothing finished since (a death under way, e.g.
     * hurt then die, runs first with its own source), then ends expired wounds.
     */
    public static void tick(LivingEntity target) {
        State state = state(target);
        if (state == null) {
            return;
        }
        if (state.zeroHealthPending) {
            state.zeroHealthPending = false;
            if (target.getHealth() <= 0.0F && !target.isRemoved() && !((LivingEntityDeadAccessor) target).dgmodules$isDead()) {
                target.die(target.damageSources().genericKill());
            }
        }
        if (target.level().getGameTime() >= state.woundedUntil && !state.deathLocked) {
            STATES.remove(target.getUUID());
        }
    }

    public static void markDeathLock(LivingEntity target) {
        if (!target.level().isClientSide()) {
            STATES.computeIfAbsent(target.getUUID(), id -> new State()).deathLocked = true;
        }
    }

    public static boolean isDeathLocked(LivingEntity target) {
        State state = state(target);
        return state != null && state.deathLocked;
    }

    /** Respawn lifts the lock. */
    public static void clearDeathLock(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        if (state != null) {
            state.deathLocked = false;
            state.zeroHealthPending = false;
        }
    }

    /** Health set to zero outside an execution: the death of a wounded or locked entity is finished at its next tick. */
    public static void finishZeroHealthDeath(LivingEntity target) {
        if (isActive(target) || isDeathLocked(target)) {
            STATES.get(target.getUUID()).zeroHealthPending = true;
        }
    }

    /** The execution's own scoped death is finalized by the execution, not here. */
    public static boolean skipsOwnDeathFinalization(LivingEntity target, DamageSource source) {
        return ExecutionDeathLogic.isScopedExecutionDeath(target, source);
    }

    /** Server side only: a client copy (same UUID) leaving its level must not clear the server's state. */
    public static void clearStateOnLeave(LivingEntity target) {
        if (!target.level().isClientSide()) {
            STATES.remove(target.getUUID());
        }
    }

    private static State state(LivingEntity target) {
        return STATES.isEmpty() || target.level().isClientSide() ? null : STATES.get(target.getUUID());
    }
}
