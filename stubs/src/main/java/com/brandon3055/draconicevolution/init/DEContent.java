// Stand-in for Draconic Evolution's DEContent (dgmodules stubs): chaotic modular items and DE item components, registered on class load.
package com.brandon3055.draconicevolution.init;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.brandon3055.draconicevolution.client.render.item.RenderModularSword;
import com.brandon3055.draconicevolution.items.equipment.ModularItem;
import com.mojang.serialization.Codec;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import java.util.*;
import java.util.function.Supplier;

public final class DEContent {
    public static final long CHAOTIC_CAPACITY = 16_000_000_000L;

    public static final DataComponentType<List<ModuleEntity<?>>> MODULE_HOST = component("module_host",
            DataComponentType.<List<ModuleEntity<?>>>builder().persistent(ModuleHost.ENTITY_CODEC.listOf()).networkSynchronized(ModuleHost.ENTITIES_STREAM_CODEC));
    public static final DataComponentType<Long> ENERGY = component("energy",
            DataComponentType.<Long>builder().persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));
    public static final DataComponentType<UUID> PROVIDER_ID = component("provider_id", DataComponentType.<UUID>builder()
            .persistent(Codec.STRING.xmap(UUID::fromString, UUID::toString)).networkSynchronized(ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString)));

    /**
     * Each item is built and registered as soon as this class loads, and its supplier always
     * returns that one instance. Draconic Evolution itself declares these items through a NeoForge
     * DeferredRegister, whose holders resolve only after registration has run.
     */
    public static final Supplier<ModularItem> SWORD_CHAOTIC = item("chaotic_sword", EquipmentSlot.MAINHAND, ModuleCategory.MELEE_WEAPON, ModuleCategory.ENERGY);
    public static final Supplier<ModularItem> CHESTPIECE_CHAOTIC = item("chaotic_chestpiece", EquipmentSlot.CHEST, ModuleCategory.ARMOR,
            ModuleCategory.ARMOR_CHEST, ModuleCategory.CHESTPIECE, ModuleCategory.ENERGY);
    public static final Supplier<ModularItem> BOW_CHAOTIC = item("chaotic_bow", EquipmentSlot.MAINHAND, ModuleCategory.RANGED_WEAPON, ModuleCategory.ENERGY);

    static { ItemRenderer.register(SWORD_CHAOTIC.get(), new RenderModularSword(TechLevel.CHAOTIC)); }

    private DEContent() {}

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("draconicevolution", path); }

    private static <T> DataComponentType<T> component(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id(name), builder.build());
    }

    private static Supplier<ModularItem> item(String name, EquipmentSlot slot, ModuleCategory... categories) {
        ModularItem item = Registry.register(BuiltInRegistries.ITEM, id(name), new ModularItem(TechLevel.CHAOTIC, slot, CHAOTIC_CAPACITY, categories));
        return () -> item;
    }
}
