package com.ixtavio.dgmodules.mixin;

import com.ixtavio.dgmodules.logic.ExecutionDeathLogic;
import com.ixtavio.dgmodules.logic.GrievousWoundsLogic;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks health increases under Grievous Wounds and finishes the death once health
 * is set to zero outside of an Execution.
 */
@Mixin(LivingEntity.class)
public abstract class MixinGrievousWoundsHealth {

    /** Prevent positive-health repair attempts while Grievous Wounds are active. */
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void dgmodules$blockHealthIncrease(float requestedHealth, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (GrievousWoundsLogic.shouldBlockHealthIncrease(self, requestedHealth)) {
            ci.cancel();
        }
    }

    @Inject(method = "setHealth", at = @At("RETURN"))
    private void dgmodules$observeZeroHealth(float requestedHealth, CallbackInfo ci) {
        if (requestedHealth > 0.0F) {
            return;
        }

        LivingEntity self = (LivingEntity) (Object) this;
        if (ExecutionDeathLogic.isExecuting(self)) {
            return;
        }

        GrievousWoundsLogic.finishZeroHealthDeath(self);
    }
}
