package com.ixtavio.dgmodules.mixin;

import com.ixtavio.dgmodules.logic.ExecutionDeathLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Execution state on server players: spawn protection from the spawn invulnerability time, and a
 * flag set after a confirmed execution death and cleared when the next death starts.
 */
@Mixin(ServerPlayer.class)
public abstract class MixinServerPlayerState implements ExecutionDeathLogic.PlayerState {
    @Shadow
    public int spawnInvulnerableTime;

    @Unique
    private boolean dgmodules$executionDeath;

    @Inject(method = "die", at = @At("HEAD"))
    private void dgmodules$clearExecutionDeath(DamageSource source, CallbackInfo ci) {
        dgmodules$executionDeath = false;
    }

    @Override
    public boolean dgmodules$hasSpawnProtection() {
        return spawnInvulnerableTime > 0;
    }

    @Override
    public boolean dgmodules$hasExecutionDeath() {
        return dgmodules$executionDeath;
    }

    @Override
    public void dgmodules$markExecutionDeath() {
        dgmodules$executionDeath = true;
    }
}
