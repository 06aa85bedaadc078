// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (dgmodules stubs).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Minecraft's context carries more, such as the model set and resource manager.
     */
    record Context(EntityRenderDispatcher getEntityRenderDispatcher, ItemRenderer getItemRenderer, Font getFont) { }
}
