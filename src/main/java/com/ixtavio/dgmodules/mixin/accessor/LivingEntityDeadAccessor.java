package com.ixtavio.dgmodules.mixin.accessor;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to the living entity's dead flag (set once die() has run). */
@Mixin(LivingEntity.class)
public interface LivingEntityDeadAccessor {
    @Accessor("dead")
    boolean dgmodules$isDead();
}
