// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel (dgmodules stubs): vanilla part layout, head and idle arm pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    protected HumanoidModel(float armWidth) {
        float armY = armWidth < 4 ? 2.5F : 2.0F;
        head = part(-4, -8, -4, 8, 8, 8, 0, 0, 0, 0);
        body = part(-4, 0, -2, 8, 12, 4, 0, 0, 0, 0);
        rightArm = part(1 - armWidth, -2, -2, armWidth, 12, 4, 0, -5, armY, 0);
        leftArm = part(-1, -2, -2, armWidth, 12, 4, 0, 5, armY, 0);
        rightLeg = part(-2, 0, -2, 4, 12, 4, 0, -1.9F, 12, 0);
        leftLeg = part(-2, 0, -2, 4, 12, 4, 0, 1.9F, 12, 0);
    }

    /** A part with one box (x, y, z, size, grown by grow) at pivot (px, py, pz), in pixels. */
    protected static ModelPart part(float x, float y, float z, float w, float h, float d, float grow, float px, float py, float pz) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x - grow, y - grow, z - grow, x + w + grow, y + h + grow, z + d + grow)));
        part.setPos(px, py, pz);
        return part;
    }

    protected List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg); }

    /**
     * Solid here, while Minecraft's humanoid models default to entityCutoutNoCull.
     */
    public RenderType renderType(ResourceLocation texture) { return RenderType.entitySolid(texture); }

    /**
     * Only the head turn and idle arm sway are set, and the limb swing arguments are ignored,
     * unlike Minecraft, which also swings arms and legs and poses crouching.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        rightArm.setPos(-5, rightArm.y, 0);
        leftArm.setPos(5, leftArm.y, 0);
        rightArm.yRot = leftArm.yRot = rightArm.xRot = leftArm.xRot = 0;
        rightArm.zRot = (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        leftArm.zRot = -rightArm.zRot;
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(pose, consumer, light, overlay, color);
    }

    public void translateToHand(HumanoidArm arm, PoseStack pose) { (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(pose); }
}
