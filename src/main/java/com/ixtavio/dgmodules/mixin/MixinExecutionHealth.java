/*
 * Vetoes calls to LivingEntity.setHealth before they run whenever ExecutionDeathLogic reports that
 * the requested health may not be written to this entity.
 */
package com.ixtavio.dgmodules.mixin;

import com.ixtavio.dgmodules.logic.ExecutionDeathLogic;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks generic health repair while Execution is resolving.
 */
@Mixin(LivingEntity.class)
public abstract class MixinExecutionHealth {

    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void dgmodules$rejectExecutionRefill(float requestedHealth, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole setHealth body, so the entity's health stays
        // unchanged for that call.
        if (!ExecutionDeathLogic.allowsExecutionHealthWrite((LivingEntity) (Object) this, requestedHealth)) {
            ci.cancel();
        }
    }
}
