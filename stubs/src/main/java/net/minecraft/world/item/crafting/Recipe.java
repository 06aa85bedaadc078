// Stand-in for Minecraft's Recipe (dgmodules stubs): 1.21.1 result accessor.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    ItemStack getResultItem(HolderLookup.Provider registries);
}
