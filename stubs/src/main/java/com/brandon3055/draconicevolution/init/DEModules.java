// Stand-in for Draconic Evolution's DEModules (dgmodules stubs): the module registry (in the root registry list).
package com.brandon3055.draconicevolution.init;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.mojang.serialization.*;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.*;
import net.minecraft.resources.*;

public final class DEModules {
    public static final ResourceKey<Registry<Module<?>>> MODULE_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("draconicevolution", "modules"));
    /**
     * This stub creates the registry directly when the class loads. Draconic Evolution instead
     * builds its module registry with a NeoForge RegistryBuilder and registers it through
     * NewRegistryEvent.
     */
    public static final Registry<Module<?>> MODULE_REGISTRY = BuiltInRegistries.registerSimple(MODULE_KEY);

    private DEModules() {}

    /** A module as its registry id. */
    public static Codec<Module<?>> codec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> MODULE_REGISTRY.containsKey(id) ? DataResult.success(MODULE_REGISTRY.get(id))
                : DataResult.error(() -> "Unknown module: " + id), m -> MODULE_REGISTRY.getKey(m));
    }

    public static StreamCodec<ByteBuf, Module<?>> streamCodec() {
        return ByteBufCodecs.STRING_UTF8.map(id -> {
            Module<?> module = MODULE_REGISTRY.get(ResourceLocation.parse(id));
            if (module == null) throw new IllegalStateException("Unknown module: " + id);
            return module;
        }, m -> MODULE_REGISTRY.getKey(m).toString());
    }
}
