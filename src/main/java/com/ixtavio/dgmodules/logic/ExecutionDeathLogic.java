/*
 * Performs an execution kill on the server by forcing a target's health to zero, calling die, and
 * reporting whether the death really happened. Each execute call pushes an Attempt onto a
 * per-thread chain, so calls made while die runs (confirmDeath, recordDeathCredit,
 * allowsExecutionHealthWrite, isScopedExecutionDeath) can find the attempt for the same target
 * and, where given, the same damage source instance. Players go through setHealth and get a marker
 * through PlayerState when the kill succeeds. Other entities have health written straight into
 * entity data while other nonzero health writes are refused. A confirmed non-player kill arms a
 * Followup that holds health at zero through the next server tick; an unconfirmed one gets its
 * previous health back.
 */
package com.ixtavio.dgmodules.logic;

import com.ixtavio.dgmodules.entity.DraconicShieldDomeCoreEntity;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityHealthAccessor;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityHurtFieldsAccessor;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

public final class ExecutionDeathLogic {
	/**
	 * The innermost attempt on this thread. Nested execute calls link through previous, and the
	 * finally block restores the outer attempt.
	 */
	private static final ThreadLocal<Attempt> ACTIVE = new ThreadLocal<>();
	/**
	 * Keyed by entity identity and shared across threads. Each entry records the level it belongs
	 * to and the tick after which it expires.
	 */
	private static final IdentityHashMap<LivingEntity, Followup> FOLLOWUPS = new IdentityHashMap<>();

	private ExecutionDeathLogic() {
	}

	/**
	 * CONFIRMED means the death took. STOPPED means a die call, or a shield dome absorption, left
	 * the target alive. REJECTED means die was never called.
	 */
	enum Result {
		CONFIRMED,
		STOPPED,
		REJECTED
	}

	static boolean requiresLegacyHurtPath(LivingEntity target) {
		return target instanceof EnderDragon || target instanceof DraconicShieldDomeCoreEntity || target instanceof ArmorStand;
	}

	static Result execute(ServerPlayer attacker, LivingEntity target) {
		// Checking isExecuting stops a second execution of a target whose own attempt is still on
		// this thread's chain.
		if (target == attacker || target.level() != attacker.level() || !target.isAlive() || !target.isAttackable() || isExecuting(target)) {
			return Result.REJECTED;
		}

		if (target instanceof Player player) {
			// A player target must be a real server player who is not in creative or spectator
			// mode, can be harmed by the attacker, and has no spawn protection.
			if (!(target instanceof ServerPlayer serverPlayer)
					|| serverPlayer.isFakePlayer()
					|| player.isCreative()
					|| player.isSpectator()
					|| !player.canHarmPlayer(attacker)
					|| ((PlayerState) player).dgmodules$hasSpawnProtection()) {
				return Result.REJECTED;
			}
		}

		DamageSource attack = target.damageSources().playerAttack(attacker);
		// Two sources are built. The attack source is used for invulnerability checks and dome
		// absorption. This generic-kill source carries the attacker and is the one passed to die;
		// find matches it by identity.
		DamageSource source = new DamageSource(target.damageSources().genericKill().typeHolder(), attacker);
		if (target instanceof Player player && (player.isInvulnerable() || player.isInvulnerableTo(attack) || player.isInvulnerableTo(source))) {
			return Result.REJECTED;
		}
		if (target instanceof Player player
				&& DraconicShieldDomeEvents.findDomeContainingPlayer(player) instanceof DraconicShieldDomeCoreEntity dome
				&& dome.absorbDamageFromShield(attack, Math.max(1.0F, (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE)))) {
			return Result.STOPPED;
		}
		// Grievous wounds are applied before the health check below, so they still land if that
		// check rejects the target.
		if (GrievousWoundsLogic.playerHasHeldModule(attacker)) {
			GrievousWoundsLogic.apply(target);
		}

		float previousHealth = target.getHealth();
		if (previousHealth <= 0.0F || !Float.isFinite(previousHealth)) {
			return Result.REJECTED;
		}

		Attempt previous = ACTIVE.get();
		Attempt attempt = new Attempt(target, source, attacker, previousHealth, previous);
		ACTIVE.set(attempt);
		try {
			if (target instanceof Player player) {
				target.setHealth(0.0F);
				if (target.getHealth() != 0.0F) {
					return Result.REJECTED;
				}
				target.die(source);
				if (attempt.confirmed) {
					((PlayerState) player).dgmodules$markExecutionDeath();
					return Result.CONFIRMED;
				}
				// Health is reverted only if it is still at or below zero, so any healing applied
				// during die is kept.
				if (!target.isRemoved() && target.getHealth() <= 0.0F) {
					target.setHealth(previousHealth);
				}
				return Result.STOPPED;
			}

			// Block other health writes while the lethal value is written directly
			attempt.lethalGuard = true;
			target.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), 0.0F);
			if (target.getHealth() != 0.0F) {
				return Result.STOPPED;
			}

			target.die(source);
			// CONFIRMED needs both confirmDeath and a lethal state, meaning health is finite and
			// at or below zero, or the target was removed.
			return attempt.confirmed && hasConfirmedLethalState(target) ? Result.CONFIRMED : Result.STOPPED;
		} finally {
			// This runs on every return, including the early ones. The guard is dropped and the
			// outer attempt restored before the non-player cleanup below.
			attempt.lethalGuard = false;
			if (previous == null) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(previous);
			}
			if (!(target instanceof Player)) {
				if (attempt.confirmed) {
					// If something raised health during die, it is set back to zero before the
					// follow-up is armed.
					if (!target.isRemoved() && target.getHealth() != 0.0F) {
						target.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), 0.0F);
					}
					if (hasConfirmedLethalState(target)) {
						armFollowup(target);
					}
				} else if (!target.isRemoved()) {
					// A non-player that was not confirmed gets its previous health back, including
					// after the early STOPPED return when the zero write did not stick.
					restoreHealth(target, previousHealth);
				}
			}
		}
	}

	/**
	 * Client-side writes, player targets and writes of exactly zero always pass. Any other write
	 * is refused while this target's attempt holds the lethal guard or a valid follow-up exists.
	 * Example: a follow-up armed at server tick 100 expires after tick 101, so a heal at tick 101
	 * is refused and one at tick 102 passes.
	 */
	public static boolean allowsExecutionHealthWrite(LivingEntity target, float requestedHealth) {
		if (target.level().isClientSide() || target instanceof Player || requestedHealth == 0.0F) {
			return true;
		}
		Attempt attempt = find(target, null);
		if (attempt != null && attempt.lethalGuard) {
			return false;
		}
		return !isFollowupGuarded(target);
	}

	public static boolean isExecuting(LivingEntity target) {
		return find(target, null) != null;
	}

	public static boolean isScopedExecutionDeath(LivingEntity target, DamageSource source) {
		// A null source is treated as no match here, unlike isExecuting, which accepts any source.
		return source != null && find(target, source) != null;
	}

	public static boolean isConfirmedExecution(ServerPlayer player) {
		// Both the marker and non-positive health are required, so a marked player who has health
		// again does not count.
		return player.getHealth() <= 0.0F && ((PlayerState) player).dgmodules$hasExecutionDeath();
	}

	/**
	 * This runs at most once per attempt. It records the target's full health from before the
	 * attempt as damage from the source and sets the last-hurt links both ways, with a player-hurt
	 * timer of 100.
	 */
	public static void recordDeathCredit(LivingEntity target, DamageSource source) {
		Attempt attempt = find(target, source);
		if (attempt == null || attempt.creditRecorded || target.isRemoved()) {
			return;
		}
		if (attempt.previousHealth <= 0.0F || !Float.isFinite(attempt.previousHealth)) {
			return;
		}
		attempt.creditRecorded = true;
		target.getCombatTracker().recordDamage(source, attempt.previousHealth);
		target.setLastHurtByMob(attempt.attacker);
		target.setLastHurtByPlayer(attempt.attacker);
		((LivingEntityHurtFieldsAccessor) target).dgmodules$setLastHurtByPlayerTime(100);
		attempt.attacker.setLastHurtMob(target);
	}

	public static void confirmDeath(LivingEntity target, DamageSource source) {
		Attempt attempt = find(target, source);
		if (attempt == null || attempt.confirmed) {
			return;
		}
		attempt.confirmed = true;
	}

	/**
	 * For entries of this server, an invalid follow-up is dropped, a valid one is forced back to
	 * zero health, and it is removed once the tick reaches its expiry. Example: armed at tick 100,
	 * it expires after 101, so it is enforced on ticks 100 and 101 and removed on 101.
	 */
	public static void tickFollowups(MinecraftServer server) {
		if (FOLLOWUPS.isEmpty()) {
			return;
		}
		int tick = server.getTickCount();
		Iterator<Map.Entry<LivingEntity, Followup>> iterator = FOLLOWUPS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<LivingEntity, Followup> entry = iterator.next();
			LivingEntity target = entry.getKey();
			Followup followup = entry.getValue();
			if (followup.level().getServer() != server) {
				continue;
			}
			if (!isValidFollowup(target, followup, server)) {
				iterator.remove();
				continue;
			}
			if (target.getHealth() != 0.0F) {
				target.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), 0.0F);
			}
			if (tick >= followup.expiresAfterTick()) {
				iterator.remove();
			}
		}
	}

	public static void clearFollowups(ServerLevel level) {
		FOLLOWUPS.entrySet().removeIf(entry -> entry.getValue().level() == level);
	}

	public static void clearFollowups(MinecraftServer server) {
		FOLLOWUPS.entrySet().removeIf(entry -> entry.getValue().level().getServer() == server);
	}

	// Keeps the executed entity at zero health through the next server tick
	private static void armFollowup(LivingEntity target) {
		if (target instanceof Player || target.isRemoved() || !(target.level() instanceof ServerLevel level)) {
			return;
		}
		MinecraftServer server = level.getServer();
		if (server == null) {
			return;
		}
		// Storing a new follow-up replaces any earlier one for the same entity.
		FOLLOWUPS.put(target, new Followup(level, server.getTickCount() + 1));
	}

	private static boolean isFollowupGuarded(LivingEntity target) {
		Followup followup = FOLLOWUPS.get(target);
		if (followup == null) {
			return false;
		}
		MinecraftServer server = followup.level().getServer();
		return server != null && isValidFollowup(target, followup, server);
	}

	/**
	 * The follow-up is valid only while the entity is still present in the same level object, that
	 * level is still the one the server holds for its dimension and maps the id to this entity,
	 * and the expiry tick has not passed.
	 */
	private static boolean isValidFollowup(LivingEntity target, Followup followup, MinecraftServer server) {
		if (target instanceof Player || target.isRemoved()) {
			return false;
		}
		ServerLevel level = followup.level();
		if (level.getServer() != server || target.level() != level) {
			return false;
		}
		if (server.getLevel(level.dimension()) != level || level.getEntity(target.getId()) != target) {
			return false;
		}
		return server.getTickCount() <= followup.expiresAfterTick();
	}

	private static boolean hasConfirmedLethalState(LivingEntity target) {
		// A removed entity counts as dead. A health value that is NaN or infinite does not.
		if (target.isRemoved()) {
			return true;
		}
		float health = target.getHealth();
		return Float.isFinite(health) && health <= 0.0F;
	}

	private static void restoreHealth(LivingEntity target, float previousHealth) {
		if (target.isRemoved() || previousHealth <= 0.0F || !Float.isFinite(previousHealth)) {
			return;
		}
		target.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), previousHealth);
	}

	private static Attempt find(LivingEntity target, DamageSource source) {
		// The chain is searched from the innermost attempt outward. A null source matches any
		// source.
		for (Attempt attempt = ACTIVE.get(); attempt != null; attempt = attempt.previous) {
			if (attempt.target == target && (source == null || attempt.source == source)) {
				return attempt;
			}
		}
		return null;
	}

	/**
	 * An entry in the per-thread attempt chain. Its three flags change while die runs and during
	 * cleanup.
	 */
	private static final class Attempt {
		private final LivingEntity target;
		private final DamageSource source;
		private final ServerPlayer attacker;
		private final float previousHealth;
		private final Attempt previous;
		private boolean confirmed;
		private boolean creditRecorded;
		private boolean lethalGuard;

		private Attempt(LivingEntity target, DamageSource source, ServerPlayer attacker, float previousHealth, Attempt previous) {
			this.target = target;
			this.source = source;
			this.attacker = attacker;
			this.previousHealth = previousHealth;
			this.previous = previous;
		}
	}

	private record Followup(ServerLevel level, int expiresAfterTick) {
	}

	/**
	 * execute casts player targets to this interface, so every Player that reaches those casts
	 * must implement it.
	 */
	public interface PlayerState {
		boolean dgmodules$hasSpawnProtection();

		boolean dgmodules$hasExecutionDeath();

		void dgmodules$markExecutionDeath();
	}
}
