// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer (dgmodules stubs): per-item models; items drawn as a flat slab.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.ClientHooks;

public class ItemRenderer {
    private static final Map<Item, BakedModel> MODELS = new ConcurrentHashMap<>();
    /** The model of items with none registered: no transforms. */
    public static final BakedModel DEFAULT_MODEL = new BakedModel() { };
    private final List<Draw> draws = new ArrayList<>();

    public record Draw(ItemStack stack, ItemDisplayContext context, BakedModel model) { }

    public static void register(Item item, BakedModel model) { MODELS.put(item, model); }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return MODELS.getOrDefault(stack.getItem(), DEFAULT_MODEL); }

    /** Applies the model's display transform, then draws the stack as a one-pixel-thick 16x16 slab with its item texture. */
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.isEmpty()) return;
        BakedModel model = getModel(stack, level, entity, seed);
        draws.add(new Draw(stack, context, model));
        pose.pushPose();
        ClientHooks.handleCameraTransforms(pose, model, context, leftHand);
        pose.translate(-0.5F, -0.5F, -0.5F);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        new ModelPart.Cube(0, 0, 7.5F, 16, 16, 8.5F).compile(pose.last(),
                buffers.getBuffer(RenderType.entitySolid(id.withPath("textures/item/" + id.getPath() + ".png"))), light, overlay, -1);
        pose.popPose();
    }

    /** Every item drawn since the last clear, in order. */
    public List<Draw> draws() { return draws; }
}
