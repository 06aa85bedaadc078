/*
 * Skips LevelRenderer's normal drawing of a living entity whenever
 * ExecutionFragments.replaceWorldModel, given the frame's partial tick, reports that it handled
 * that entity. Non-living entities and a false result render as usual.
 */
package com.ixtavio.dgmodules.mixin.client;

import com.ixtavio.dgmodules.client.render.ExecutionFragments;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
abstract class MixinExecutionWorldEntity {

    /**
     * Injecting at HEAD means a cancelled entity gets none of the vanilla renderEntity work for
     * this frame.
     */
    @Inject(method = "renderEntity", at = @At("HEAD"), cancellable = true)
    private void dgmodules$replaceExecutionTarget(
            Entity entity, double camX, double camY, double camZ,
            float partialTick, PoseStack pose, MultiBufferSource buffers,
            CallbackInfo callback) {
        if (entity instanceof LivingEntity living
                && ExecutionFragments.replaceWorldModel(living, partialTick)) {
            callback.cancel();
        }
    }
}
