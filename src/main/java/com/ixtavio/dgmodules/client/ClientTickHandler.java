package com.ixtavio.dgmodules.client;

import com.ixtavio.dgmodules.client.render.ExecutionSlashRenderer;
import com.ixtavio.dgmodules.client.sound.ExecutionChargeSound;
import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.ixtavio.dgmodules.logic.ExecutionSlashLogic;
import com.ixtavio.dgmodules.modules.ExecutionSlashState;
import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import com.ixtavio.dgmodules.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Turns the use key into execution charges for the local player: hold to charge, let go after
 * the charge time to slash, earlier to cancel. A sneak-drag while charging adjusts the cut.
 */
@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientTickHandler {
    private static int lastChargeId;
    /** The running charge's id, 0 while none runs. */
    private static int chargeId;
    private static int chargeTicks;
    private static int chargeSlot;
    private static ClientLevel chargeLevel;
    private static float startPitch;
    private static ExecutionSlashGeometry.Adjustment adjustment = ExecutionSlashGeometry.Adjustment.NONE;
    /** Set when a charge ends while the key may still be down, so holding on starts no new one. */
    private static boolean waitForKeyUp;

    private ClientTickHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            // Disconnected: nothing to send to; the renderer and sound clear with the level.
            chargeId = 0;
            adjustment = ExecutionSlashGeometry.Adjustment.NONE;
            return;
        }
        boolean held = mc.options.keyUse.isDown();
        if (chargeId != 0) {
            chargeTicks++;
            if (mc.level != chargeLevel || player.getInventory().selected != chargeSlot
                    || !ExecutionSlashLogic.hasEnabledExecutionSword(player)) {
                cancel(player);
            } else if (!held) {
                if (chargeTicks >= ExecutionSlashState.CHARGE_TICKS) {
                    release(player);
                } else {
                    cancel(player);
                }
            }
        }
        if (!held) {
            waitForKeyUp = false;
        } else if (chargeId == 0 && !waitForKeyUp && ExecutionSlashLogic.hasEnabledExecutionSword(player)) {
            start(player, mc.level);
        }
    }

    private static void start(LocalPlayer player, ClientLevel level) {
        chargeId = ++lastChargeId;
        chargeTicks = 0;
        chargeSlot = player.getInventory().selected;
        chargeLevel = level;
        startPitch = player.getXRot();
        adjustment = ExecutionSlashGeometry.Adjustment.NONE;
        // State is set before sending: the server may answer with a CANCEL at once.
        ExecutionSlashRenderer.predictStart(chargeId, player.getYRot(), player.getXRot());
        NetworkHandler.sendToServer(new C2SExecutionCharge(chargeId, C2SExecutionCharge.Stage.START,
                player.getYRot(), player.getXRot()));
    }

    private static void release(LocalPlayer player) {
        int id = chargeId;
        ExecutionSlashGeometry.Adjustment cut = adjustment;
        end();
        ExecutionSlashRenderer.predictRelease(id, player.getYRot(), player.getXRot(), cut);
        NetworkHandler.sendToServer(new C2SExecutionCharge(id, C2SExecutionCharge.Stage.RELEASE,
                player.getYRot(), player.getXRot(), cut));
    }

    private static void cancel(LocalPlayer player) {
        int id = chargeId;
        end();
        ExecutionChargeSound.predictCancel(id);
        ExecutionSlashRenderer.cancelLocal(id);
        NetworkHandler.sendToServer(new C2SExecutionCharge(id, C2SExecutionCharge.Stage.CANCEL,
                player.getYRot(), player.getXRot()));
    }

    private static void end() {
        chargeId = 0;
        adjustment = ExecutionSlashGeometry.Adjustment.NONE;
        waitForKeyUp = true;
    }

    public static boolean isExecutionCharging() {
        return chargeId != 0;
    }

    /** A sneak-drag while charging moves the cut instead of the camera. */
    public static boolean adjustExecutionCut(LocalPlayer player, double xRotDelta, double yRotDelta) {
        if (chargeId == 0) {
            return false;
        }
        adjustment = adjustment.drag(xRotDelta, yRotDelta, startPitch, player.getXRot(), player.getMainArm());
        return true;
    }

    public static ExecutionSlashGeometry.Adjustment executionAdjustment() {
        return adjustment;
    }

    /** The server cancelled; a stale id leaves a newer charge running. */
    public static void onExecutionCanceled(int id) {
        if (id != 0 && id == chargeId) {
            end();
        }
    }
}
