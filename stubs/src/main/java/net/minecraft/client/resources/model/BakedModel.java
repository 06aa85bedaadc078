// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel (dgmodules stubs): every member has a default.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.item.ItemDisplayContext;

public interface BakedModel {
    default boolean isCustomRenderer() { return false; }

    /** NeoForge's display transform hook; the plain model applies none. */
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) { return this; }
}
