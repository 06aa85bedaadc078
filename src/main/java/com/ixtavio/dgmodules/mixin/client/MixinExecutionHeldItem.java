/*
 * Lets the Execution slash renderer take over drawing a player's held item in ItemInHandLayer. The
 * vanilla arm-and-item rendering for that arm is cancelled only when three things hold: the entity
 * is a client player, the layer's parent model is a PlayerModel, and
 * ExecutionSlashRenderer.drawPlayerSword reports that it drew the sword.
 */
package com.ixtavio.dgmodules.mixin.client;

import com.ixtavio.dgmodules.client.render.ExecutionSlashRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class MixinExecutionHeldItem {

    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void dgmodules$drawExecutionSword(
            LivingEntity entity, ItemStack display, ItemDisplayContext context,
            HumanoidArm arm, PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo callback) {
        // The && chain short-circuits, so drawPlayerSword runs only for client players on a
        // PlayerModel; a false return leaves vanilla rendering in place, as it does for any
        // non-player entity holding an item.
        if (entity instanceof AbstractClientPlayer player
                && ((ItemInHandLayer<?, ?>) (Object) this).getParentModel() instanceof PlayerModel<?> model
                && ExecutionSlashRenderer.drawPlayerSword(
                        model, player, display, arm, pose, buffers, light)) {
            callback.cancel();
        }
    }
}
