/*
 * Loads the chaos shader for cut caps during client shader registration on the mod bus. It
 * supplies a render type that draws with that shader, and a setter for its time uniform. The
 * shader field is cleared at the start of each registration and filled only by the registration
 * callback. So capType returns null and setTime does nothing until a load succeeds, or after a
 * load fails. The render type is built once and asks for the shader through a supplier each time
 * it is applied, so it follows reloads without being rebuilt.
 */
package com.ixtavio.dgmodules.client.render;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ExecutionChaosMaterial {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation SHADER_ID = ResourceLocation.fromNamespaceAndPath("dgmodules", "execution_cut_chaos");
    private static final int CAP_BUFFER_SIZE = 4096;
    /**
     * Volatile because the registration callback writes it while render code reads it. setTime
     * copies it to a local so that one null check covers every use.
     */
    private static volatile ShaderInstance shader;
    private static RenderType capType;

    private ExecutionChaosMaterial() { }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        // Cleared first so that a failed reload makes capType return null rather than keep the
        // instance from the previous load.
        shader = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SHADER_ID, DefaultVertexFormat.POSITION_TEX),
                    created -> shader = created);
        } catch (IOException exception) {
            // Only an IOException from building the instance is caught. The shader stays null, and
            // capType callers draw the opaque fallback.
            LOGGER.warn("Unable to load the execution cut chaos shader; using opaque cap fallback", exception);
        }
    }

    // Returns null while the shader is unavailable so callers can fall back to an opaque cap.
    static RenderType capType() {
        if (shader == null) return null;
        // Built lazily on the first call with a loaded shader, then reused even if a later reload
        // fails. The state draws opaque, depth-tested, depth-writing triangles with back-face
        // culling, so a cap is visible only from the side its winding faces.
        if (capType == null) capType = RenderType.create("dgmodules:execution_cut_chaos",
                DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.TRIANGLES, CAP_BUFFER_SIZE, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(ExecutionChaosMaterial::currentShader))
                        .setTextureState(RenderStateShard.NO_TEXTURE)
                        .setTransparencyState(RenderStateShard.NO_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setCullState(RenderStateShard.CULL)
                        .setLightmapState(RenderStateShard.NO_LIGHTMAP)
                        .setOverlayState(RenderStateShard.NO_OVERLAY)
                        .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                        .createCompositeState(false));
        return capType;
    }

    static void setTime(float seconds) {
        ShaderInstance current = shader;
        if (current == null) return;
        // The uniform is looked up by name on every call. If the shader does not declare it, the
        // call is silently skipped.
        Uniform uniform = current.getUniform("u_Time");
        if (uniform != null) uniform.set(seconds);
    }

    private static ShaderInstance currentShader() { return shader; }
}
