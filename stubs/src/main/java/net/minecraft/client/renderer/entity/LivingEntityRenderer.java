// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (dgmodules stubs): model pose, draw, then layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends HumanoidModel<T>> extends EntityRenderer<T> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    /**
     * shadowRadius is ignored here, while Minecraft keeps it to draw the shadow.
     */
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), age = entity.tickCount + partialTick;
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        if (entity.deathTime > 0) pose.mulPose(Axis.ZP.rotationDegrees(90.0F * Math.min(1.0F, (float) Math.sqrt((entity.deathTime + partialTick - 1) / 20 * 1.6F))));
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        // Minecraft passes limb swing and the head's yaw relative to the body; here both are zero,
        // so limbs and head stay straight apart from pitch.
        model.setupAnim(entity, 0.0F, 0.0F, age, 0.0F, pitch);
        if (!entity.isInvisible()) {
            int overlay = OverlayTexture.pack(0, OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
            model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), packedLight, overlay, -1);
        }
        if (!entity.isSpectator()) for (RenderLayer<T, M> layer : layers) layer.render(pose, buffers, packedLight, entity, 0, 0, partialTick, age, 0, pitch);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    protected void scale(T entity, PoseStack pose, float partialTick) { }
}
