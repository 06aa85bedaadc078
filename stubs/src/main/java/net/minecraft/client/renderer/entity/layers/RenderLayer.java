// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer (dgmodules stubs).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Subclasses get only the parent model; Minecraft's cutout and model-copy helpers are not here.
 */
public abstract class RenderLayer<T extends LivingEntity, M extends HumanoidModel<T>> {
    private final LivingEntityRenderer<T, M> renderer;

    public RenderLayer(LivingEntityRenderer<T, M> renderer) { this.renderer = renderer; }

    public M getParentModel() { return renderer.getModel(); }

    public abstract void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
