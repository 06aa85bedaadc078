// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer (dgmodules stubs): held items on the arms (mixin target).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final ItemRenderer itemRenderer;

    public ItemInHandLayer(LivingEntityRenderer<T, M> renderer, ItemRenderer itemRenderer) {
        super(renderer);
        this.itemRenderer = itemRenderer;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean rightMain = entity.getMainArm() == HumanoidArm.RIGHT;
        ItemStack left = rightMain ? entity.getOffhandItem() : entity.getMainHandItem();
        ItemStack right = rightMain ? entity.getMainHandItem() : entity.getOffhandItem();
        if (left.isEmpty() && right.isEmpty()) return;
        // Minecraft halves and lifts held items when the parent model is a baby; no such scaling
        // happens here.
        renderArmWithItem(entity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, pose, buffers, packedLight);
        renderArmWithItem(entity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, pose, buffers, packedLight);
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        getParentModel().translateToHand(arm, pose);
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        boolean left = arm == HumanoidArm.LEFT;
        pose.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemRenderer.renderStatic(entity, stack, context, left, pose, buffers, entity.level(), packedLight, OverlayTexture.NO_OVERLAY, entity.getId());
        pose.popPose();
    }
}
