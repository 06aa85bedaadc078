// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (dgmodules stubs): draws the client level's entities, posts the stage events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setLevel(ClientLevel level) { this.level = level; }

    /** Entities in the frustum (not the camera's own in first person) before AFTER_ENTITIES; batches end after each stage. */
    public void renderLevel(DeltaTracker deltaTracker, Camera camera, Matrix4f modelView, Matrix4f projection) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        RenderSystem.setModelViewMatrix(modelView);
        RenderSystem.setProjectionMatrix(projection);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack pose = new PoseStack();
        // Only entities are drawn, with no terrain, sky, weather or block entities, and the stage
        // events are posted back to back, whereas Minecraft draws the world between them.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity entity : level.entitiesForRendering()) {
                    // The camera entity is hidden in first person even when sleeping, unlike
                    // Minecraft, which draws a sleeping camera entity.
                    if ((entity != camera.getEntity() || camera.isDetached())
                            && minecraft.getEntityRenderDispatcher().getRenderer(entity).shouldRender(entity, frustum, cam.x, cam.y, cam.z)) {
                        renderEntity(entity, cam.x, cam.y, cam.z, partialTick, pose, buffers);
                    }
                }
                buffers.endBatch();
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, deltaTracker, camera, frustum));
            buffers.endBatch();
        }
    }

    private void renderEntity(Entity entity, double camX, double camY, double camZ, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.render(entity, Mth.lerp(partialTick, entity.xOld, entity.getX()) - camX, Mth.lerp(partialTick, entity.yOld, entity.getY()) - camY,
                Mth.lerp(partialTick, entity.zOld, entity.getZ()) - camZ, Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick,
                poseStack, bufferSource, dispatcher.getPackedLightCoords(entity, partialTick));
    }
}
