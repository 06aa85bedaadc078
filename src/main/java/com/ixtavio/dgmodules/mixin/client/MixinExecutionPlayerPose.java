/*
 * A Mixin into PlayerModel that passes each player model, once its vanilla animation setup has
 * finished, to ExecutionSlashRenderer.posePlayerModel. What is changed, and when, is decided
 * entirely by that renderer.
 */
package com.ixtavio.dgmodules.mixin.client;

import com.ixtavio.dgmodules.client.render.ExecutionSlashRenderer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Poses a charging or slashing player's arms after vanilla has set up the model. */
@Mixin(PlayerModel.class)
public abstract class MixinExecutionPlayerPose {

    /**
     * Injecting at RETURN runs after vanilla has written every limb rotation, so whatever the
     * renderer sets is final; at HEAD, vanilla would overwrite it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void dgmodules$poseExecution(LivingEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callback) {
        // Non-player living entities drawn with a PlayerModel skip the hook.
        if (entity instanceof AbstractClientPlayer player) {
            // The cast through Object is needed because the mixin class is not a PlayerModel at
            // compile time; at runtime, this is the model.
            ExecutionSlashRenderer.posePlayerModel((PlayerModel<?>) (Object) this, player);
        }
    }
}
