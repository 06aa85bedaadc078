/*
 * Drives a client connected to the test server through a held-and-released slash and checks what
 * it plays and draws. It checks the charge-loop sound rising and then fading, posed arms, and a
 * sword drawn outside the vanilla item and hand paths. It checks that the cut mob is replaced by
 * fragments that drift apart, and that the rift render type and cut-cap shader appear. A second
 * test follows fragments to their expiry and a cut on a removed entity falling back to sparks. A
 * third pins the vertex cap of ExecutionMeshCapture. Each test gets a fresh client, and the
 * after-each hook releases use and disconnects even when an assertion fails, so held use never
 * leaks into the next test.
 */
package com.ixtavio.dgmodules.client.render;

import static com.ixtavio.dgmodules.TestHost.PLAYER;
import static com.ixtavio.dgmodules.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brandon3055.draconicevolution.client.render.item.ToolRenderBase;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.network.S2CExecutionCutEffect;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Network;
import standin.host.StandInClient;

/** The slash's sound, poses, rift and cut as the stand-in client renders and plays it, then the cut rules. */
class ClientVisualsTest {
    /**
     * Render type keyed by the Draconic tool texture; the sword's vertices are found by looking up
     * draws under this type in both camera modes.
     */
    private static final RenderType SWORD = RenderType.entitySolid(ToolRenderBase.TEXTURE);
    private StandInClient client;

    @BeforeEach
    void start() {
        client = TestHost.client();
    }

    @AfterEach
    void stop() {
        client.holdUse(false);
        client.disconnect();
    }

    /**
     * Builds the default entity texture path from the registry id, e.g. minecraft:zombie becomes
     * minecraft:textures/entity/zombie.png, and returns the solid render type the mob's box is
     * looked up under.
     */
    private static RenderType boxOf(Entity entity) {
        ResourceLocation id = EntityType.getKey(entity.getType());
        return RenderType.entitySolid(id.withPath("textures/entity/" + id.getPath() + ".png"));
    }

    /**
     * Scans the sound manager's active sounds for one whose location equals the charge-loop
     * event's location; returns null when none plays, which the fade-out assertion relies on.
     */
    private AbstractSoundInstance chargeLoop() {
        return (AbstractSoundInstance) client.minecraft().getSoundManager().active.stream()
                .filter(s -> s.getLocation().equals(ModContent.EXECUTION_CHARGE_LOOP.get().getLocation())).findFirst().orElse(null);
    }

    private List<BufferBuilder.Vertex> drawn(RenderType type) {
        return client.rendered().drawn(type);
    }

    /**
     * Diagonal length of the vertices' axis-aligned bounding box, from per-axis min and max; e.g.
     * vertices at (0,0,0) and (3,4,12) give hypot(hypot(3,4),12) = hypot(5,12) = 13.
     */
    private static double extent(List<BufferBuilder.Vertex> vertices) {
        // Starting min at +MAX and max at -MAX lets the first vertex set both bounds on every
        // axis.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BufferBuilder.Vertex v : vertices) {
            float[] p = {v.x, v.y, v.z};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], p[i]);
                max[i] = Math.max(max[i], p[i]);
            }
        }
        return Math.hypot(Math.hypot(max[0] - min[0], max[1] - min[1]), max[2] - min[2]);
    }

    @Test
    void soundPosesRiftAndCut() {
        Entity zombie = client.mirror(TestHost.spawn(EntityType.ZOMBIE, 2.0, 0.0));
        client.minecraft().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        client.renderFrame(0.5F);
        // The model is read before the charge so the arm's resting pitch can be compared with its
        // posed pitch later.
        PlayerModel<?> model = ((PlayerRenderer) client.minecraft().getEntityRenderDispatcher().getRenderer(client.player())).getModel();
        float restArm = model.rightArm.xRot;
        // 24 vertices, six quads of four, is the whole box drawn before any cut; later counts
        // above 24 mean the box was replaced by fragments.
        assertEquals(24, drawn(boxOf(zombie)).size(), "the zombie's box");

        client.holdUse(true);
        run(client, 5);
        // Pitch is sampled after 5 held ticks and again after 15 to show it climbs while charging.
        float early = chargeLoop().getPitch();
        run(client, 10);
        assertTrue(chargeLoop().getPitch() > early && chargeLoop().getVolume() > 0.0F, "the charge loop plays and rises");
        client.renderFrame(0.5F);
        assertNotEquals(restArm, model.rightArm.xRot, "third person: arms posed");
        assertFalse(drawn(SWORD).isEmpty(), "third person: the sword is drawn");
        assertTrue(client.minecraft().getItemRenderer().draws().isEmpty(), "not through the vanilla item layer");

        // Use is held 5 + 10 + 10 = 25 ticks before release, past the 20-tick minimum charge, and
        // the one extra tick lets the server handle the release and send its single cut effect.
        run(client, 10);
        client.holdUse(false);
        run(client, 1);
        assertEquals(1, sent(Network.Direction.TO_CLIENT, S2CExecutionCutEffect.class).size(), "the zombie was cut");
        client.minecraft().options.setCameraType(CameraType.FIRST_PERSON);
        client.renderFrame(0.1F);
        assertTrue(client.handDraws().isEmpty(), "no vanilla hand");
        assertFalse(drawn(SWORD).isEmpty(), "first person sword");
        assertFalse(drawn(RenderType.entitySolid(client.player().getSkin().texture())).isEmpty(), "first person arms");
        assertTrue(ExecutionFragments.replaceWorldModel((LivingEntity) zombie, 0.1F), "the cut zombie is hidden");
        // Fragment spread at partial tick 0.1, kept as the baseline for the spread check after
        // three more ticks.
        double split = extent(drawn(boxOf(zombie)));
        assertTrue(drawn(boxOf(zombie)).size() > 24, "two fragments with cut faces replace the box");
        client.renderFrame(0.6F);
        // The rift is matched by render type name in the frame's draws rather than by vertex
        // count.
        assertTrue(client.rendered().drawn().keySet().stream().anyMatch(t -> t.name.equals("dgmodules:execution_rift")), "the rift, with its shader");
        assertNotNull(ExecutionChaosMaterial.capType(), "the cut cap shader loaded");
        run(client, 3);
        assertNull(chargeLoop(), "the loop faded out");
        client.renderFrame(0.5F);
        assertTrue(extent(drawn(boxOf(zombie))) > split + 0.3, "the fragments move apart");
    }

    @Test
    void fragmentsExpireAndFailedCaptureFallsBackToSparks() {
        Entity pig = client.mirror(TestHost.spawn(EntityType.PIG, 2.0, 0.0));
        Entity other = client.mirror(TestHost.spawn(EntityType.PIG, 2.0, 1.5));
        run(client, 1);
        long now = PLAYER.serverLevel().getGameTime();
        for (Entity target : List.of(pig, other)) {
            // Cut effects are sent straight to the player with the current game time, skipping the
            // slash, so both pigs are cut in the same tick.
            Network.sendToPlayer(PLAYER, new S2CExecutionCutEffect(target.getId(), target.getX(), target.getY() + 0.45, target.getZ(),
                    0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.9F, 0.9F, now));
        }
        // Removing the second pig before the first frame leaves nothing to capture, so its cut
        // falls back to the 7 spark particles asserted next.
        client.level().removeEntity(other.getId(), Entity.RemovalReason.DISCARDED);
        client.renderFrame(0.5F);
        assertEquals(7, client.level().particles.size(), "a removed entity cannot be captured: sparks");
        assertTrue(drawn(boxOf(pig)).size() > 24, "the living pig shows as fragments");
        // 59 ticks after the cut the pig is still hidden; one more tick, the 60th, ends the cut
        // and restores the whole 24-vertex box.
        run(client, 59);
        assertTrue(ExecutionFragments.replaceWorldModel((LivingEntity) pig, 0.5F), "hidden while its cut lasts");
        run(client, 1);
        assertFalse(ExecutionFragments.replaceWorldModel((LivingEntity) pig, 0.5F));
        client.renderFrame(0.5F);
        assertEquals(24, drawn(boxOf(pig)).size(), "at its 60th tick the cut is gone and the pig is drawn whole");
    }

    @Test
    void captureRefusesMoreThan32768Vertices() {
        // 32,768 vertices is the largest count accepted; 32,772 adds one quad past the cap.
        for (int count : new int[] {32_768, 32_772}) {
            ExecutionMeshCapture capture = new ExecutionMeshCapture();
            VertexConsumer consumer = capture.getBuffer(RenderType.entitySolid(ToolRenderBase.TEXTURE));
            // Each group of four vertices forms one quad: x runs 0 to 3 and y flips between 0 and
            // 1 every quad.
            for (int i = 0; i < count; i++) consumer.addVertex(i % 4, i / 4 % 2, 0.0F);
            // finish() yields 8192 entries for 32,768 vertices, one per four-vertex quad, and an
            // empty list, not a truncated one, once the cap is exceeded.
            assertEquals(count == 32_768 ? 8192 : 0, capture.finish().size());
        }
    }
}
