// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (dgmodules stubs): format, mode and state of a draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY_TYPES = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    public final CompositeState state;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, CompositeState state) {
        // The buffer size, crumbling and sort-on-upload arguments are dropped here, while
        // Minecraft keeps them for allocating buffers and sorting translucent geometry.
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return entity("entity_solid", texture, RENDERTYPE_ENTITY_SOLID_SHADER, NO_TRANSPARENCY, CULL);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL);
    }

    /** One instance per name and texture, as vanilla memoizes them. */
    private static RenderType entity(String name, ResourceLocation texture, ShaderStateShard shader, RenderStateShard transparency, RenderStateShard cull) {
        // Keyed by the name and the texture's string; Minecraft memoizes each factory by texture
        // alone.
        return ENTITY_TYPES.computeIfAbsent(name + "|" + texture, k -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, true, transparency != NO_TRANSPARENCY, CompositeState.builder().setShaderState(shader)
                        .setTextureState(new RenderStateShard("texture[" + texture + "]")).setTransparencyState(transparency)
                        .setCullState(cull).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    @Override public String toString() { return "RenderType[" + name + ":" + state.states + "]"; }

    public static final class CompositeState {
        /** Set states by slot ("shader", "texture", "transparency", "depthTest", "cull", "lightmap", "overlay", "output", "writeMask"). */
        public final Map<String, RenderStateShard> states;
        public final boolean outline;

        CompositeState(Map<String, RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private final Map<String, RenderStateShard> states = new LinkedHashMap<>();

            private CompositeStateBuilder set(String slot, RenderStateShard shard) {
                states.put(slot, shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard s) { return set("shader", s); }
            public CompositeStateBuilder setTextureState(RenderStateShard s) { return set("texture", s); }
            public CompositeStateBuilder setTransparencyState(RenderStateShard s) { return set("transparency", s); }
            public CompositeStateBuilder setDepthTestState(RenderStateShard s) { return set("depthTest", s); }
            public CompositeStateBuilder setCullState(RenderStateShard s) { return set("cull", s); }
            public CompositeStateBuilder setLightmapState(RenderStateShard s) { return set("lightmap", s); }
            public CompositeStateBuilder setOverlayState(RenderStateShard s) { return set("overlay", s); }
            public CompositeStateBuilder setOutputState(RenderStateShard s) { return set("output", s); }
            public CompositeStateBuilder setWriteMaskState(RenderStateShard s) { return set("writeMask", s); }
            /**
             * Minecraft fills each slot left unset with a default shard, such as no texture, no
             * transparency, the <= depth test and cull. Here only the slots that were set appear,
             * in an unmodifiable copy.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(Map.copyOf(states), outline); }
        }
    }
}
