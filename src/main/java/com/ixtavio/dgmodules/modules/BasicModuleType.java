/*
 * A ModuleType for NoData modules that need only a name, categories, a grid size and a tech level.
 * Its modules are DE's BaseModule; its entities hold only the module and grid position.
 */
package com.ixtavio.dgmodules.modules;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.modules.ModuleType;
import com.brandon3055.draconicevolution.api.modules.data.ModuleProperties;
import com.brandon3055.draconicevolution.api.modules.data.NoData;
import com.brandon3055.draconicevolution.api.modules.lib.BaseModule;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.brandon3055.draconicevolution.init.DEModules;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance is one module type; its size and tech level are fixed at construction and shared
 * by every module and entity it creates.
 */
public class BasicModuleType implements ModuleType<NoData> {
    private final String name;
    private final Set<ModuleCategory> categories;
    private final int width;
    private final int height;
    private final ModuleProperties<NoData> properties;

    public BasicModuleType(String name, TechLevel techLevel, int width, int height, ModuleCategory... categories) {
        this.name = name;
        // Set.of throws on a duplicate or null category, so each category must be passed exactly
        // once.
        this.categories = Set.of(categories);
        this.width = width;
        this.height = height;
        // The properties reuse the type's width and height as the module's size, and the data
        // factory ignores its module and returns a new, empty NoData on every call.
        this.properties = new ModuleProperties<>(techLevel, width, height, module -> new NoData());
    }

    /** A new module of this type, for its one registry entry. */
    public Module<NoData> createModule() {
        // Each call builds a new BaseModule, but all of them share this type's single properties
        // object.
        return new BaseModule<>(this, properties);
    }

    @Override @NotNull public Set<ModuleCategory> getCategories() {
        return categories;
    }

    @Override public int getDefaultWidth() {
        return width;
    }

    @Override public int getDefaultHeight() {
        return height;
    }

    @Override public String getName() {
        return name;
    }

    @Override
    public ModuleEntity<NoData> createEntity(Module<NoData> module) {
        // The one-argument constructor leaves the grid position at ModuleEntity's own default.
        return new ModuleEntity<>(module);
    }

    /** A plain entity holds only its module and grid position. */
    @SuppressWarnings("unchecked")
    private static final Codec<ModuleEntity<?>> ENTITY_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            DEModules.codec().fieldOf("module").forGetter(ModuleEntity::getModule),
            Codec.INT.fieldOf("gridx").forGetter(ModuleEntity::getGridX),
            Codec.INT.fieldOf("gridy").forGetter(ModuleEntity::getGridY))
            .apply(inst, (module, x, y) -> new ModuleEntity<>((Module<NoData>) module, x, y)));
    /**
     * Fields are written in the order module, x, y and read back in that order, matching the three
     * NBT fields above. DEModules' codec yields a module of unknown data type, and the cast to
     * Module<NoData> is unchecked because generics are erased at runtime.
     */
    @SuppressWarnings("unchecked")
    private static final StreamCodec<RegistryFriendlyByteBuf, ModuleEntity<?>> ENTITY_STREAM_CODEC = StreamCodec.composite(
            DEModules.streamCodec(), ModuleEntity::getModule,
            ByteBufCodecs.INT, ModuleEntity::getGridX,
            ByteBufCodecs.INT, ModuleEntity::getGridY,
            (module, x, y) -> new ModuleEntity<>((Module<NoData>) module, x, y));

    @Override
    public Codec<ModuleEntity<?>> entityCodec() {
        // Both codecs are static, so every BasicModuleType returns the same instances; identifying
        // the module is left to DEModules' codec, not to this type.
        return ENTITY_CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, ModuleEntity<?>> entityStreamCodec() {
        return ENTITY_STREAM_CODEC;
    }
}
