// Stand-in for Minecraft's DataComponents (dgmodules stubs): the vanilla components used here.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    private DataComponents() {}
}
