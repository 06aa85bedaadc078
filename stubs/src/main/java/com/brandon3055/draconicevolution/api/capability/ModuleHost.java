// Stand-in for Draconic Evolution's ModuleHost (dgmodules stubs): entities copied from the stack's MODULE_HOST component, written back on close.
package com.brandon3055.draconicevolution.api.capability;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.modules.ModuleType;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.brandon3055.draconicevolution.init.*;
import com.google.gson.JsonElement;
import com.mojang.serialization.*;
import net.minecraft.network.*;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import java.util.*;
import java.util.stream.Stream;

public class ModuleHost implements AutoCloseable {
    /** One entity through its type's entityCodec (which writes a "module" field, read first to find the type). */
    public static final Codec<ModuleEntity<?>> ENTITY_CODEC = new Codec<>() {
        public DataResult<JsonElement> encodeJson(ModuleEntity<?> entity) { return entity.getModule().getType().entityCodec().encodeJson(entity); }
        public DataResult<ModuleEntity<?>> decodeJson(JsonElement json) {
            return DEModules.codec().fieldOf("module").codec().decodeJson(json).flatMap(m -> m.getType().entityCodec().decodeJson(json));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ModuleEntity<?>>> ENTITIES_STREAM_CODEC = StreamCodec.of((buf, list) -> {
        FriendlyByteBuf.writeVarInt(buf, list.size());
        for (ModuleEntity<?> e : list) {
            DEModules.streamCodec().encode(buf, e.getModule());
            e.getModule().getType().entityStreamCodec().encode(buf, e);
        }
    }, buf -> {
        List<ModuleEntity<?>> list = new ArrayList<>();
        for (int i = FriendlyByteBuf.readVarInt(buf); i > 0; i--) list.add(DEModules.streamCodec().decode(buf).getType().entityStreamCodec().decode(buf));
        return List.copyOf(list);
    });

    private final ItemStack stack;
    private final Set<ModuleCategory> categories;
    private final List<ModuleEntity<?>> entities = new ArrayList<>();

    public ModuleHost(ItemStack stack, Set<ModuleCategory> categories) {
        this.stack = stack;
        this.categories = categories;
        stack.getOrDefault(DEContent.MODULE_HOST, List.<ModuleEntity<?>>of()).forEach(e -> entities.add(e.copy()));
    }

    public ItemStack getStack() { return stack; }
    public List<ModuleEntity<?>> getModuleEntities() { return Collections.unmodifiableList(entities); }
    public Stream<ModuleEntity<?>> getEntitiesByType(ModuleType<?> type) { return entities.stream().filter(e -> e.getModule().getType() == type); }

    public boolean accepts(Module<?> module) {
        Set<ModuleCategory> own = module.getType().getCategories();
        return own.contains(ModuleCategory.ALL) || own.stream().anyMatch(categories::contains);
    }

    /** Adds the entity unless its category does not fit or the host already holds maxInstallable modules of its type. */
    public boolean installModule(ModuleEntity<?> entity) {
        // Only the category and the per-type count are checked before adding; Draconic Evolution's
        // module host also needs free space in its module grid for the module's size.
        Module<?> module = entity.getModule();
        int max = module.maxInstallable();
        if (!accepts(module) || max >= 0 && getEntitiesByType(module.getType()).count() >= max) return false;
        return entities.add(entity);
    }

    public boolean addModule(ModuleEntity<?> entity) { return installModule(entity); }

    /** Creates the module's entity and installs it; returns it, or null when refused. */
    public ModuleEntity<?> installModule(Module<?> module) {
        ModuleEntity<?> entity = create(module);
        return installModule(entity) ? entity : null;
    }

    private static <T> ModuleEntity<T> create(Module<T> module) { return module.getType().createEntity(module); }

    public boolean removeModule(ModuleEntity<?> entity) { return entities.remove(entity); }

    /** Writes the entities back to the stack. */
    @Override
    public void close() { stack.set(DEContent.MODULE_HOST, List.copyOf(entities)); }
}
