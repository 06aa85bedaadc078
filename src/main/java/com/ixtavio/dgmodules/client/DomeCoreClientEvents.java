/*
 * During renderer registration on the client mod bus, binds the dome core entity type to
 * NoopRenderer. An entity type spawned on the client needs a registered renderer, so this entry is
 * required even though nothing is drawn.
 */
package com.ixtavio.dgmodules.client;

import com.ixtavio.dgmodules.ModContent;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** The dome core is invisible: its renderer draws nothing. */
@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class DomeCoreClientEvents {
    private DomeCoreClientEvents() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModContent.DRACONIC_SHIELD_DOME_CORE.get(), NoopRenderer::new);
    }
}
