// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel (dgmodules stubs): humanoid plus sleeves; setupAnim is a mixin target.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Only sleeves are added, with no hat, jacket or trouser layers as Minecraft's player model
     * has.
     */
    public final ModelPart leftSleeve, rightSleeve;

    public PlayerModel(boolean slim) {
        super(slim ? 3 : 4);
        float w = slim ? 3 : 4;
        rightSleeve = part(1 - w, -2, -2, w, 12, 4, 0.25F, -5, rightArm.y, 0);
        leftSleeve = part(-1, -2, -2, w, 12, 4, 0.25F, 5, leftArm.y, 0);
    }

    @Override
    protected List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg, leftSleeve, rightSleeve); }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
    }
}
