/*
 * Wraps the LocalPlayer.turn call made from MouseHandler.turnPlayer. While an Execution is
 * charging and either Shift key is held, the mouse movement is offered to
 * ClientTickHandler.adjustExecutionCut instead of rotating the camera.
 */
package com.ixtavio.dgmodules.mixin.client;

import com.ixtavio.dgmodules.client.ClientTickHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MouseHandler.class)
public abstract class MixinExecutionMouse {

    @WrapOperation(
            method = "turnPlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"
            )
    )
    private void dgmodules$adjustExecutionCut(
            LocalPlayer player, double xRotDelta, double yRotDelta, Operation<Void> original) {
        if (ClientTickHandler.isExecutionCharging()) {
            long window = Minecraft.getInstance().getWindow().getWindow();
            // Reads the physical left and right Shift keys from the window handle rather than the
            // sneak key mapping.
            boolean sneaking = InputConstants.isKeyDown(window, InputConstants.KEY_LSHIFT)
                    || InputConstants.isKeyDown(window, InputConstants.KEY_RSHIFT);
            // If adjustExecutionCut returns true, the deltas are consumed and the player does not
            // turn; otherwise, or when not charging or not holding Shift, the original turn runs
            // with the unchanged deltas.
            if (sneaking && ClientTickHandler.adjustExecutionCut(
                    player, xRotDelta, yRotDelta)) {
                return;
            }
        }
        original.call(player, xRotDelta, yRotDelta);
    }
}
