// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin (dgmodules stubs).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/**
 * Only two components here; Minecraft's record has six.
 */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM("slim"), WIDE("default");

        private final String id;

        Model(String id) { this.id = id; }
        public String id() { return id; }
    }
}
