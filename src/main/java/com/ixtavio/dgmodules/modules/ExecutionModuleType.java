/*
 * Singleton ModuleType for the Execution module: a chaotic-tier melee-weapon module, four by four
 * by default, named execution. Its entities are ExecutionModuleEntity instances, persisted and
 * synced through that class's codecs.
 */
package com.ixtavio.dgmodules.modules;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.modules.ModuleType;
import com.brandon3055.draconicevolution.api.modules.data.ModuleProperties;
import com.brandon3055.draconicevolution.api.modules.data.NoData;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.mojang.serialization.Codec;

import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;

public class ExecutionModuleType implements ModuleType<NoData> {
    /**
     * ExecutionModule's constructor reads INSTANCE and PROPERTIES, so every module instance shares
     * this one type.
     */
    public static final ExecutionModuleType INSTANCE = new ExecutionModuleType();
    public static final ModuleProperties<NoData> PROPERTIES = new ModuleProperties<>(
            TechLevel.CHAOTIC,
            4,
            4,
            module -> new NoData());

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private ExecutionModuleType() {
    }

    @Override @NotNull public Set<ModuleCategory> getCategories() {
        return Set.of(ModuleCategory.MELEE_WEAPON);
    }

    @Override public int getDefaultWidth() {
        return 4;
    }

    @Override public int getDefaultHeight() {
        return 4;
    }

    @Override public String getName() {
        return "execution";
    }

    @Override
    public ModuleEntity<NoData> createEntity(Module<NoData> module) {
        return new ExecutionModuleEntity(module);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Codec<ModuleEntity<?>> entityCodec() {
        // The double cast through a wildcard is needed because Java will not convert
        // Codec<ExecutionModuleEntity> to Codec<ModuleEntity<?>> directly. It holds only while
        // decoding yields ExecutionModuleEntity objects.
        return (Codec<ModuleEntity<?>>) (Codec<?>) ExecutionModuleEntity.CODEC;
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamCodec<RegistryFriendlyByteBuf, ModuleEntity<?>> entityStreamCodec() {
        return (StreamCodec<RegistryFriendlyByteBuf, ModuleEntity<?>>) (StreamCodec<?, ?>)
                ExecutionModuleEntity.STREAM_CODEC;
    }
}
