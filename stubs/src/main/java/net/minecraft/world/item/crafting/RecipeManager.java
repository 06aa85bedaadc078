// Stand-in for Minecraft's RecipeManager (dgmodules stubs).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    /** Parses every recipe json (id -> json); a recipe whose result item is not registered is skipped, as vanilla does. */
    public void apply(Map<ResourceLocation, JsonElement> jsons) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        jsons.forEach((id, json) -> {
            try {
                JsonObject obj = json.getAsJsonObject();
                JsonObject result = obj.getAsJsonObject("result");
                ResourceLocation itemId = ResourceLocation.parse(result.get("id").getAsString());
                Item item = BuiltInRegistries.ITEM.containsKey(itemId) ? BuiltInRegistries.ITEM.get(itemId) : null;
                if (item == null || item == Items.AIR) throw new IllegalStateException("Unknown item '" + itemId + "'");
                int count = result.has("count") ? result.get("count").getAsInt() : 1;
                // Keeps only the recipe type and the result stack; Minecraft decodes the whole
                // recipe through its serializer, ingredients included.
                map.put(id, new RecipeHolder<>(id, new LoadedRecipe(ResourceLocation.parse(obj.get("type").getAsString()), new ItemStack(item, count))));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        byName = map;
        LOGGER.info("Loaded {} recipes", map.size());
    }

    public Collection<RecipeHolder<?>> getRecipes() { return byName.values(); }
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        recipes.forEach(holder -> map.put(holder.id(), holder));
        byName = map;
    }

    /** What the stand-in keeps of a recipe json: its type and result stack. */
    public record LoadedRecipe(ResourceLocation type, ItemStack result) implements Recipe<RecipeInput> {
        public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    }
}
