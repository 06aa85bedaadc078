// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent (dgmodules stubs): one stage of a level frame.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Matrix4f projectionMatrix;
    private final DeltaTracker partialTick;
    private final Camera camera;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projectionMatrix, DeltaTracker partialTick, Camera camera, Frustum frustum) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
        this.frustum = frustum;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public Frustum getFrustum() { return frustum; }

    /**
     * Has fewer stages than NeoForge's, which also posts stages for cutout and tripwire blocks and
     * block entities.
     */
    public static final class Stage {
        public static final Stage AFTER_SKY = new Stage(), AFTER_SOLID_BLOCKS = new Stage(), AFTER_ENTITIES = new Stage(),
                AFTER_TRANSLUCENT_BLOCKS = new Stage(), AFTER_PARTICLES = new Stage(), AFTER_WEATHER = new Stage(), AFTER_LEVEL = new Stage();
        /** In the order the level renderer posts them. */
        public static final List<Stage> ORDER = List.of(AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_ENTITIES, AFTER_TRANSLUCENT_BLOCKS,
                AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL);
    }
}
