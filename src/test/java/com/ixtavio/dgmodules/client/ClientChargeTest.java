/*
 * Tests the execution charge end to end. The test server and client tick together while the test
 * drives the use key, sneak and mouse, then reads which C2SExecutionCharge stages the client sent
 * and which S2CExecutionAnimation stages came back. Each test starts from a reset player holding a
 * three-use sword, with the client facing yaw 30 and pitch -10, and ends by letting go of every
 * key and disconnecting.
 */
package com.ixtavio.dgmodules.client;

import static com.ixtavio.dgmodules.TestHost.PLAYER;
import static com.ixtavio.dgmodules.client.ClientHost.*;
import static com.ixtavio.dgmodules.network.C2SExecutionCharge.Stage.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import java.util.List;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Network;
import standin.host.StandInClient;

/** The charge from the use key and the mouse of the stand-in client, then the charge rules. */
class ClientChargeTest {
    /**
     * A new client is made for each test and can be replaced during one; stop() disconnects
     * whichever client is current.
     */
    private StandInClient client;

    @BeforeEach
    void start() {
        client = TestHost.client();
        client.player().setYRot(30.0F);
        client.player().setXRot(-10.0F);
        // One combined tick settles the new rotation; clearing afterwards leaves only the payloads
        // the test itself causes.
        run(client, 1);
        Network.clearSent();
    }

    @AfterEach
    void stop() {
        client.holdUse(false);
        client.sneak(false);
        client.disconnect();
    }

    private static List<C2SExecutionCharge> charges() {
        return sent(Network.Direction.TO_SERVER, C2SExecutionCharge.class);
    }

    @Test
    void holdReleasesCancelsAndSneakDragAdjusts() {
        // 25 ticks held, then one release tick, is well past the charge time, so the client sends
        // START and then RELEASE.
        charge(client, 25);
        assertEquals(List.of(START, RELEASE), chargeStages());
        C2SExecutionCharge start = charges().get(0), release = charges().get(1);
        // The start and release of one charge share a single id.
        assertEquals(start.chargeId(), release.chargeId());
        // The rotation set in start() reaches the server unchanged in the charge packets.
        assertEquals(30.0F, start.yaw());
        assertEquals(-10.0F, release.pitch());
        // The server answered with its own START and RELEASE animation stages.
        assertEquals(List.of(START, RELEASE), animationStages(), "the server accepted and released");
        assertFalse(ClientTickHandler.isExecutionCharging());

        run(client, 30); // the module's cooldown
        Network.clearSent();
        // Five held ticks are too short for a charge, so letting go sends CANCEL instead of
        // RELEASE.
        charge(client, 5);
        assertEquals(List.of(START, CANCEL), chargeStages());
        assertTrue(charges().get(0).chargeId() > release.chargeId(), "ids increase");

        Network.clearSent();
        client.holdUse(true);
        run(client, 2);
        // While sneaking during a charge, mouse motion adjusts the slash instead of turning the
        // camera: dragging 40 right and 25 up gives a positive roll and a positive offset.
        client.sneak(true);
        client.moveMouse(40.0, -25.0);
        run(client, 1);
        ExecutionSlashGeometry.Adjustment adjusted = ClientTickHandler.executionAdjustment();
        assertTrue(adjusted.active() && adjusted.roll() > 0.0F && adjusted.offset() > 0.0F, "drag right/up: " + adjusted);
        assertEquals(30.0F, client.player().getYRot(), "the camera did not turn");
        // Once sneak is let go, the mouse turns the camera again, and the adjustment made so far
        // is kept unchanged.
        client.sneak(false);
        client.moveMouse(40.0, 0.0);
        run(client, 1);
        assertNotEquals(30.0F, client.player().getYRot(), "without sneak the mouse turns the camera");
        assertEquals(adjusted, ClientTickHandler.executionAdjustment());
        // This brings the hold to 2 + 1 + 1 + 22 = 26 ticks, a full charge, so the release carries
        // the kept adjustment.
        run(client, 22);
        client.holdUse(false);
        run(client, 1);
        assertEquals(List.of(START, RELEASE), chargeStages());
        assertEquals(adjusted, charges().get(1).adjustment());
        // After the release, the client's adjustment goes back to NONE, so the next charge starts
        // straight.
        assertEquals(ExecutionSlashGeometry.Adjustment.NONE, ClientTickHandler.executionAdjustment());

        // No uses left: the server cancels the start; holding on sends nothing more.
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(0, 3_000_000_000L));
        // One combined tick brings the swapped zero-use sword to the client before the history is
        // cleared.
        run(client, 1);
        Network.clearSent();
        client.holdUse(true);
        run(client, 4);
        // After the server's CANCEL, the client sends nothing more, even though the key stays held
        // for four ticks.
        assertEquals(List.of(START), chargeStages());
        assertEquals(List.of(CANCEL), animationStages());
        assertFalse(ClientTickHandler.isExecutionCharging());
    }

    @Test
    void staleCancelKeepsNewerCharge_releaseOnce_swapAndLevelChangeCancel() {
        client.holdUse(true);
        run(client, 2);
        // The START of this charge; its id minus one stands for an older charge below.
        int id = charges().getFirst().chargeId();
        // A cancel naming an older id must be ignored while a newer charge runs.
        ClientTickHandler.onExecutionCanceled(id - 1);
        assertTrue(ClientTickHandler.isExecutionCharging(), "a stale cancel leaves the charge");
        run(client, 20);
        client.holdUse(false);
        // The ten ticks after letting go check that no second RELEASE follows.
        run(client, 10);
        assertEquals(List.of(START, RELEASE), chargeStages(), "released once");
        // A cancel for the charge that was already released sends nothing new, so the count stays
        // at two.
        ClientTickHandler.onExecutionCanceled(id);
        assertEquals(2, charges().size());

        run(client, 30);
        Network.clearSent();
        client.holdUse(true);
        run(client, 3);
        // Changing the selected hotbar slot from 0 to 4 during a charge makes the client cancel
        // it.
        client.player().getInventory().selected = 4;
        run(client, 1);
        assertEquals(List.of(START, CANCEL), chargeStages(), "swapping the hotbar slot cancels");
        run(client, 3);
        assertEquals(2, charges().size(), "no new charge until the key is let go");
        // Restoring slot 0 and letting go of the key leaves the client ready for the next charge.
        client.player().getInventory().selected = 0;
        client.holdUse(false);
        run(client, 1);

        Network.clearSent();
        client.holdUse(true);
        run(client, 3);
        // Reconnecting gives a new client for the same player, which acts as a level change; the
        // charge started on the old client must be cancelled.
        client = StandInClient.connect(PLAYER);
        run(client, 1);
        assertEquals(List.of(START, CANCEL), chargeStages(), "a new level cancels the charge");
        // The CANCEL carries the same id as the START it ends.
        assertEquals(charges().get(0).chargeId(), charges().get(1).chargeId());
    }
}
