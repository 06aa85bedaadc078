/*
 * The record is immutable: tick and released return new states that callers must store.
 * ExecutionModuleEntity drives tick from its server tick and spends a use through released after
 * checking canRelease.
 */
package com.ixtavio.dgmodules.modules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Slash charge state for Execution.
 *
 * <p>Holds up to three uses that recover over time, a short cooldown after each release, and the
 * last game tick processed so that the state advances at most once per game tick.</p>
 */
public record ExecutionSlashState(int uses, int recoveryTicks, int cooldownTicks, long lastTick) {
    public static final long ENERGY_COST = 1_000_000_000L;
    public static final int MAX_USES = 3;
    public static final int CHARGE_TICKS = 20;
    public static final int RECOVERY_TICKS = 200;
    public static final int COOLDOWN_TICKS = 30;

    /**
     * Starts with zero uses and lastTick at Long.MIN_VALUE, so the first tick call is always
     * processed. From zero, refilling all three uses takes 600 ticks.
     */
    public static final ExecutionSlashState EMPTY =
            new ExecutionSlashState(0, 0, 0, Long.MIN_VALUE);

    /**
     * Disk decoding rejects out-of-range counters, while the stream codec accepts any ints and
     * relies on the compact constructor's clamping.
     */
    public static final Codec<ExecutionSlashState> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                            Codec.intRange(0, MAX_USES).fieldOf("uses").forGetter(ExecutionSlashState::uses),
                            Codec.intRange(0, RECOVERY_TICKS - 1).fieldOf("recovery_ticks")
                                    .forGetter(ExecutionSlashState::recoveryTicks),
                            Codec.intRange(0, COOLDOWN_TICKS).fieldOf("cooldown_ticks")
                                    .forGetter(ExecutionSlashState::cooldownTicks),
                            Codec.LONG.optionalFieldOf("last_tick", Long.MIN_VALUE)
                                    .forGetter(ExecutionSlashState::lastTick))
                    .apply(instance, ExecutionSlashState::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExecutionSlashState> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ExecutionSlashState::uses,
                    ByteBufCodecs.VAR_INT,
                    ExecutionSlashState::recoveryTicks,
                    ByteBufCodecs.VAR_INT,
                    ExecutionSlashState::cooldownTicks,
                    ByteBufCodecs.VAR_LONG,
                    ExecutionSlashState::lastTick,
                    ExecutionSlashState::new);

    public ExecutionSlashState {
        uses = Math.clamp(uses, 0, MAX_USES);
        // At full uses no recovery is in progress, so the counter is forced to zero.
        recoveryTicks = uses == MAX_USES ? 0 : Math.clamp(recoveryTicks, 0, RECOVERY_TICKS - 1);
        cooldownTicks = Math.clamp(cooldownTicks, 0, COOLDOWN_TICKS);
    }

    public boolean canStart(long availableEnergy) {
        return uses > 0 && cooldownTicks == 0 && availableEnergy >= ENERGY_COST;
    }

    public boolean canRelease(long chargeTicks, long availableEnergy) {
        return chargeTicks >= CHARGE_TICKS && canStart(availableEnergy);
    }

    public ExecutionSlashState tick(long gameTick) {
        // Returns unchanged when this tick was already processed or nothing can change. In the
        // second case, lastTick is left as it was.
        if (gameTick == lastTick || uses == MAX_USES && cooldownTicks == 0) return this;

        int nextUses = uses;
        int nextRecovery = recoveryTicks;
        // Recovery keeps counting during cooldown. For example, uses 1 with recoveryTicks 199
        // becomes uses 2 with recoveryTicks 0 on the next tick.
        if (nextUses < MAX_USES && ++nextRecovery == RECOVERY_TICKS) {
            nextUses++;
            nextRecovery = 0;
        }
        return new ExecutionSlashState(nextUses, nextRecovery, Math.max(0, cooldownTicks - 1), gameTick);
    }

    public ExecutionSlashState released(long gameTick) {
        if (uses == 0 || cooldownTicks != 0) throw new IllegalStateException("Slash is not ready");
        // Recovery progress carries over and the full 30-tick cooldown starts. lastTick is set to
        // this tick, so a tick call at the same gameTick does nothing.
        return new ExecutionSlashState(uses - 1, recoveryTicks, COOLDOWN_TICKS, gameTick);
    }
}
