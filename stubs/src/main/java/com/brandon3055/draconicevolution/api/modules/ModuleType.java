// Stand-in for Draconic Evolution's ModuleType (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules;

import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.Set;

public interface ModuleType<T> {
    Set<ModuleCategory> getCategories();
    int getDefaultWidth();
    int getDefaultHeight();
    String getName();
    ModuleEntity<T> createEntity(Module<T> module);
    Codec<ModuleEntity<?>> entityCodec();
    StreamCodec<RegistryFriendlyByteBuf, ModuleEntity<?>> entityStreamCodec();
}
