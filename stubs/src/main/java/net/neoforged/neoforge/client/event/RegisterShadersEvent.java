// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterShadersEvent (dgmodules stubs): mod-bus shader registration.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    public final List<ShaderInstance> shaders = new ArrayList<>();

    /** Over the client's resources (the classpath's assets/). */
    public RegisterShadersEvent() { this(Minecraft.getInstance().getResourceManager()); }

    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // Runs onLoaded at once; NeoForge only queues the pair, and the game renderer calls it
        // after the shaders load.
        onLoaded.accept(shader);
    }
}
