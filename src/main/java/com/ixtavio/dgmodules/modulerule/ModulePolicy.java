package com.ixtavio.dgmodules.modulerule;

import com.ixtavio.dgmodules.ModContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The module rule in force on this side (set by the server at start and on a choice, by S2CModuleRule on the client). */
public final class ModulePolicy {
    private static volatile ModuleRule rule = ModuleRule.ORIGINAL_DEFAULT;

    private ModulePolicy() {}

    public static ModuleRule getRule() {
        return rule;
    }

    public static void setRule(ModuleRule newRule) {
        rule = newRule;
    }

    /** Items of this mod are module items whose id is their module's id; all other items are allowed. */
    public static boolean isAllowed(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null || !ModContent.MODID.equals(id.getNamespace()) || ModuleTierRegistry.isAllowed(id, rule.tier());
    }
}
