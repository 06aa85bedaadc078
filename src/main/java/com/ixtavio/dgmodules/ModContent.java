/*
 * Declares the mod's registry entries through five deferred registers and hands them to the mod
 * bus in register. Each module item gets a supplier that looks up its module holder, and the
 * Execution module is built from its item holder, so neither is resolved until its registry fires.
 * The other two modules come from BasicModuleType constants, created when the class loads, whose
 * createModule gives the registry value. register has to run on the mod bus while the mod is being
 * built, before the registries are filled.
 */
package com.ixtavio.dgmodules;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.config.BooleanProperty;
import com.brandon3055.draconicevolution.init.DEModules;
import com.ixtavio.dgmodules.entity.DraconicShieldDomeCoreEntity;
import com.ixtavio.dgmodules.modules.BasicModuleType;
import com.ixtavio.dgmodules.modules.ExecutionModule;
import com.ixtavio.dgmodules.modules.ExecutionModuleItem;
import com.ixtavio.dgmodules.modules.ExecutionSlashState;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Everything the mod registers: module items, DE modules, item data components and sounds.
 */
public final class ModContent {
    /**
     * Every entry and sound id is made in this namespace. Event subscribers elsewhere write
     * "dgmodules" as a literal, so the two must match.
     */
    public static final String MODID = "dgmodules";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    public static final DeferredRegister<Module<?>> MODULES = DeferredRegister.create(DEModules.MODULE_KEY, MODID);
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    /**
     * EXECUTION_MODULE is declared below, so the item reaches it through a method instead of
     * naming the field; the supplier resolves only when it is called.
     */
    public static final DeferredHolder<Item, ExecutionModuleItem> EXECUTION_ITEM = ITEMS.register("execution",
            () -> new ExecutionModuleItem(new Item.Properties(), ModContent::executionModule));
    /**
     * Calling get() here needs the item entry to exist already when the module registry is filled.
     */
    public static final DeferredHolder<Module<?>, ExecutionModule> EXECUTION_MODULE = MODULES.register("execution",
            () -> new ExecutionModule(EXECUTION_ITEM.get()));

    /**
     * The type is a plain constant made when the class loads, outside any registry; the module
     * registry entry below is produced by its createModule.
     */
    public static final BasicModuleType PHASE_SHIELD_TYPE = new BasicModuleType("phase_shield", TechLevel.CHAOTIC, 2, 2, ModuleCategory.CHESTPIECE);
    /**
     * The phase shield's item is also an ExecutionModuleItem, given a supplier for its own module.
     */
    public static final DeferredHolder<Item, ExecutionModuleItem> PHASE_SHIELD_ITEM = ITEMS.register("phase_shield",
            () -> new ExecutionModuleItem(new Item.Properties(), ModContent::phaseShieldModule));
    public static final DeferredHolder<Module<?>, Module<?>> PHASE_SHIELD_MODULE = MODULES.register("phase_shield",
            PHASE_SHIELD_TYPE::createModule);

    /**
     * This type lists two categories, melee and ranged weapons.
     */
    public static final BasicModuleType GRIEVOUS_WOUNDS_TYPE = new BasicModuleType("grievous_wounds", TechLevel.DRACONIC, 2, 2, ModuleCategory.MELEE_WEAPON, ModuleCategory.RANGED_WEAPON);
    public static final DeferredHolder<Item, ExecutionModuleItem> GRIEVOUS_WOUNDS_ITEM = ITEMS.register("grievous_wounds",
            () -> new ExecutionModuleItem(new Item.Properties(), ModContent::grievousWoundsModule));
    public static final DeferredHolder<Module<?>, Module<?>> GRIEVOUS_WOUNDS_MODULE = MODULES.register("grievous_wounds",
            GRIEVOUS_WOUNDS_TYPE::createModule);

    /**
     * The dome core is a MISC entity sized 1 by 1; as a LivingEntity it also needs the attributes
     * that register adds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DraconicShieldDomeCoreEntity>> DRACONIC_SHIELD_DOME_CORE = ENTITY_TYPES.register("draconic_shield_dome_core",
            () -> EntityType.Builder.<DraconicShieldDomeCoreEntity>of(DraconicShieldDomeCoreEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).build("draconic_shield_dome_core"));

    /**
     * Each component type is saved to disk with its CODEC and sent to clients with its
     * STREAM_CODEC.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BooleanProperty>> EXECUTION_ENABLED = DATA_COMPONENTS.register("execution_enabled",
            () -> DataComponentType.<BooleanProperty>builder().persistent(BooleanProperty.CODEC).networkSynchronized(BooleanProperty.STREAM_CODEC).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ExecutionSlashState>> EXECUTION_SLASH_STATE = DATA_COMPONENTS.register("execution_slash_state",
            () -> DataComponentType.<ExecutionSlashState>builder().persistent(ExecutionSlashState.CODEC).networkSynchronized(ExecutionSlashState.STREAM_CODEC).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ExecutionTargetRules>> EXECUTION_TARGET_RULES = DATA_COMPONENTS.register("execution_target_rules",
            () -> DataComponentType.<ExecutionTargetRules>builder().persistent(ExecutionTargetRules.CODEC).networkSynchronized(ExecutionTargetRules.STREAM_CODEC).build());

    /**
     * Each sound is made through sound below as a variable-range event named after its own id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EXECUTION_CHARGE_LOOP = sound("execution_charge_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> EXECUTION_SLASH_HIT = sound("execution_slash_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> EXECUTION_SLASH_AIR = sound("execution_slash_air");

    private ModContent() {
    }

    /**
     * These three getters let the item suppliers reach module holders declared after them.
     */
    private static Module<?> executionModule() {
        return EXECUTION_MODULE.get();
    }

    private static Module<?> phaseShieldModule() {
        return PHASE_SHIELD_MODULE.get();
    }

    private static Module<?> grievousWoundsModule() {
        return GRIEVOUS_WOUNDS_MODULE.get();
    }

    /**
     * The event's id is built from MODID and name, the same as the register key; for example,
     * "execution_slash_hit" gives dgmodules:execution_slash_hit.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, name)));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        MODULES.register(modBus);
        DATA_COMPONENTS.register(modBus);
        SOUNDS.register(modBus);
        ENTITY_TYPES.register(modBus);
        // Without this put, the dome core's entity type would have no attributes registered.
        modBus.addListener((EntityAttributeCreationEvent event) -> event.put(DRACONIC_SHIELD_DOME_CORE.get(), LivingEntity.createLivingAttributes().build()));
    }
}
