// Stand-in for Draconic Evolution's com.brandon3055.draconicevolution.init.DEModules (dgmodules stubs): the module registry,
// added to the root registry list so DeferredRegister and RegisterEvent reach it.
package com.brandon3055.draconicevolution.init;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DEModules {
    public static final ResourceKey<Registry<Module<?>>> MODULE_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("draconicevolution", "modules"));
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
