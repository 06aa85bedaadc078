// Stand-in for Draconic Evolution's ToolRenderBase (dgmodules stubs): draws its coloured CCModel parts through the buffers.
package com.brandon3055.draconicevolution.client.render.item;

import codechicken.lib.render.CCModel;
import codechicken.lib.render.item.IItemRenderer;
import codechicken.lib.vec.*;
import com.brandon3055.brandonscore.api.TechLevel;
import com.mojang.blaze3d.vertex.*;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;

import java.util.List;

public abstract class ToolRenderBase implements IItemRenderer {
    public record ToolPart(CCModel model, float[] colour) {}

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("draconicevolution", "textures/item/equipment/tools.png");
    protected final TechLevel techLevel;
    private List<ToolPart> parts;

    protected ToolRenderBase(TechLevel techLevel) { this.techLevel = techLevel; }

    protected abstract List<ToolPart> buildParts();

    /** The parts, built on first use. */
    public List<ToolPart> getParts() {
        if (parts == null) parts = buildParts();
        return parts;
    }

    @Override public boolean isCustomRenderer() { return true; }

    /** Applies the tool transform, then draws every part's quads into the solid entity buffer. */
    @Override
    public void renderItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        pose.pushPose();
        pose.translate(0.29F, 0.29F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(-90));
        pose.mulPose(Axis.XP.rotationDegrees(45));
        pose.scale(1.125F, 1.125F, 1.125F);
        PoseStack.Pose last = pose.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entitySolid(TEXTURE));
        for (ToolPart part : getParts()) {
            CCModel model = part.model().normals == null ? part.model().computeNormals() : part.model();
            for (int i = 0; i < model.verts.length; i++) {
                Vertex5 v = model.verts[i];
                Vector3 n = model.normals[i];
                consumer.addVertex(last, (float) v.vec.x, (float) v.vec.y, (float) v.vec.z).setColor(part.colour()[0], part.colour()[1], part.colour()[2], 1F)
                        .setUv((float) v.uv[0], (float) v.uv[1]).setOverlay(packedOverlay).setLight(packedLight).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
            }
        }
        pose.popPose();
    }
}
