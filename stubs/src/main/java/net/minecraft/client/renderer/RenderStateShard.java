// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard (dgmodules stubs): named state pieces, all public.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

public class RenderStateShard {
    public final String name;

    /**
     * Minecraft's shard also takes setup and clear actions that set GL state; a shard here holds
     * only its name and applies nothing.
     */
    public RenderStateShard(String name) { this.name = name; }
    @Override public String toString() { return name; }

    /**
     * Minecraft builds these from the game renderer's shader getters; here none is given a
     * supplier.
     */
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(), RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard(),
            RENDERTYPE_ENTITY_SOLID_SHADER = new ShaderStateShard(), RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard();
    public static final RenderStateShard NO_TEXTURE = new RenderStateShard("no_texture"),
            NO_TRANSPARENCY = new RenderStateShard("no_transparency"), LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency"),
            TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency"), LEQUAL_DEPTH_TEST = new RenderStateShard("<="),
            CULL = new RenderStateShard("cull"), NO_CULL = new RenderStateShard("no_cull"), LIGHTMAP = new RenderStateShard("lightmap"),
            NO_LIGHTMAP = new RenderStateShard("no_lightmap"), OVERLAY = new RenderStateShard("overlay"), NO_OVERLAY = new RenderStateShard("no_overlay"),
            COLOR_DEPTH_WRITE = new RenderStateShard("color_depth_write"), COLOR_WRITE = new RenderStateShard("color_write"),
            PARTICLES_TARGET = new RenderStateShard("particles_target");

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader");
            this.shader = shader;
        }

        /** A built-in shader; none is loaded here, so shader() is null. */
        public ShaderStateShard() { this(() -> null); }

        public ShaderInstance shader() { return shader.get(); }
    }
}
