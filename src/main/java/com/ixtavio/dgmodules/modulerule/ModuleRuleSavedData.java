package com.ixtavio.dgmodules.modulerule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** The world's module rule and whether it has been chosen, kept in the overworld's saved data. */
public final class ModuleRuleSavedData extends SavedData {
    private static final String NAME = "dgmodules_module_rule";

    private ModuleRule rule = ModuleRule.ORIGINAL_DEFAULT;
    private boolean initialized;
    /** Created now rather than read from the save. */
    private final boolean fresh;

    private ModuleRuleSavedData(boolean fresh) {
        this.fresh = fresh;
    }

    public static ModuleRuleSavedData get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(ModuleRuleSavedData::create, ModuleRuleSavedData::load, null), NAME);
    }

    private static ModuleRuleSavedData create() {
        ModuleRuleSavedData data = new ModuleRuleSavedData(true);
        // Saved at once, so a new world is not taken for an old one after a restart.
        data.setDirty();
        return data;
    }

    private static ModuleRuleSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ModuleRuleSavedData data = new ModuleRuleSavedData(false);
        data.rule = ModuleRule.load(tag.getCompound("rule"));
        data.initialized = tag.getBoolean("initialized");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("rule", rule.save(new CompoundTag()));
        tag.putBoolean("initialized", initialized);
        return tag;
    }

    /** A world that has already run without this data predates the rule. */
    public boolean isOldSave(long gameTime) {
        return fresh && !initialized && gameTime > 0;
    }

    /** Old saves keep every module, without a prompt. */
    public void resetToOriginal() {
        setRule(ModuleRule.ORIGINAL_DEFAULT);
        setInitialized(true);
    }

    public ModuleRule getRule() {
        return rule;
    }

    public void setRule(ModuleRule rule) {
        this.rule = rule;
        setDirty();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        setDirty();
    }
}
