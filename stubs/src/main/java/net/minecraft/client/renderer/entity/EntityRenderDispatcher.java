// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (dgmodules stubs): renderer lookup and placement.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final PlayerRenderer wide, slim;
    private final BoxRenderer box;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, Font font) {
        context = new EntityRendererProvider.Context(this, itemRenderer, font);
        wide = new PlayerRenderer(context, false);
        slim = new PlayerRenderer(context, true);
        box = new BoxRenderer(context);
    }

    /** Players: a PlayerRenderer per skin model; others: the registered renderer (made on first use), else the box renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) (p.getSkin().model() == PlayerSkin.Model.SLIM ? slim : wide);
        // Minecraft fills this map once on resource reload rather than on first lookup, and has no
        // box fallback.
        EntityRenderer<?> renderer = renderers.computeIfAbsent(entity.getType(), type -> EntityRenderers.create(type, context));
        return (EntityRenderer<? super T>) (renderer != null ? renderer : box);
    }

    /** Full block and sky light: the stand-in world has no light engine. */
    public int getPackedLightCoords(Entity entity, float partialTick) { return 0xF000F0; }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        // Minecraft also draws the shadow, fire and debug hitbox around this call; only the
        // renderer's own draw runs here.
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }

    /** Draws an entity that has no renderer of its own as its bounding box: six NEW_ENTITY quads through entitySolid. */
    public static class BoxRenderer extends EntityRenderer<Entity> {
        public BoxRenderer(EntityRendererProvider.Context context) { super(context); }

        @Override
        public void render(Entity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            float half = entity.getBbWidth() * 8, height = entity.getBbHeight() * 16;
            boolean hurt = entity instanceof LivingEntity living && (living.hurtTime > 0 || living.deathTime > 0);
            new ModelPart.Cube(-half, 0, -half, half, height, half).compile(pose.last(),
                    buffers.getBuffer(RenderType.entitySolid(getTextureLocation(entity))), light, OverlayTexture.pack(0, OverlayTexture.v(hurt)), -1);
        }

        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            return id.withPath("textures/entity/" + id.getPath() + ".png");
        }
    }
}
