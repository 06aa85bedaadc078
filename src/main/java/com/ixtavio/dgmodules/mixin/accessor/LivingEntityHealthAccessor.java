/*
 * Gives code outside LivingEntity the private static key under which living entities keep their
 * synced health value.
 */
package com.ixtavio.dgmodules.mixin.accessor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The living entity's synced health key (vanilla DATA_HEALTH_ID). */
@Mixin(LivingEntity.class)
public interface LivingEntityHealthAccessor {
    @Accessor("DATA_HEALTH_ID")
    static EntityDataAccessor<Float> dgmodules$getHealthDataAccessor() {
        // Mixin replaces this body with the field read when the accessor is applied, so the throw
        // runs only if the mixin was never applied.
        throw new AssertionError();
    }
}
