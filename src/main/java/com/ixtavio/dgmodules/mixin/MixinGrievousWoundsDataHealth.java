/*
 * Intercepts writes to SynchedEntityData when the key is a living entity's health accessor and the
 * value is a Float. ExecutionDeathLogic can veto such a write, or GrievousWoundsLogic can replace
 * its value. A replacement is applied by calling set again with the constrained value and then
 * cancelling the original write. A thread-local flag marks that nested call, so this same hook
 * passes it through instead of constraining it a second time.
 */
package com.ixtavio.dgmodules.mixin;

import com.ixtavio.dgmodules.logic.ExecutionDeathLogic;
import com.ixtavio.dgmodules.logic.GrievousWoundsLogic;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityHealthAccessor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Checks and constrains direct writes to a living entity's synchronized health value.
 */
@Mixin(SynchedEntityData.class)
public abstract class MixinGrievousWoundsDataHealth {

    /**
     * True only while this hook is re-issuing a constrained health write on the current thread;
     * remove() in the finally block resets it even if the nested set throws.
     */
    private static final ThreadLocal<Boolean> DGMODULES_REWRITING_HEALTH =
            ThreadLocal.withInitial(() -> false);

    @Shadow
    @Final
    private SyncedDataHolder entity;

    @Inject(
            method = "set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;Z)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private <T> void dgmodules$constrainHealthData(
            EntityDataAccessor<T> accessor,
            T value,
            boolean force,
            CallbackInfo ci
    ) {
        if (DGMODULES_REWRITING_HEALTH.get() || !(this.entity instanceof LivingEntity living)) {
            return;
        }

        // Only the health key is of interest here; any other synced field, or a non-Float value,
        // is written as normal.
        if (accessor != LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor()
                || !(value instanceof Float health)) {
            return;
        }

        if (!ExecutionDeathLogic.allowsExecutionHealthWrite(living, health)) {
            ci.cancel();
            return;
        }

        Float constrained = GrievousWoundsLogic.constrainDirectHealthWrite(living, health);
        // Null means no constraint applies, so the original write proceeds unchanged.
        if (constrained == null) {
            return;
        }

        final EntityDataAccessor<Float> healthAccessor = (EntityDataAccessor<Float>) accessor;

        DGMODULES_REWRITING_HEALTH.set(true);
        try {
            ((SynchedEntityData) (Object) this).set(healthAccessor, constrained, force);
        } finally {
            DGMODULES_REWRITING_HEALTH.remove();
        }

        ci.cancel();
    }
}
