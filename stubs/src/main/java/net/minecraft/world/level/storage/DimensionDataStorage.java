// Stand-in for Minecraft's DimensionDataStorage (dgmodules stubs): saved data over an in-memory "disk" map.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> disk;
    private final String prefix;
    private final HolderLookup.Provider registries;

    /** disk holds the saved files by name ("prefix" + data name); it outlives the server. */
    public DimensionDataStorage(Map<String, CompoundTag> disk, String prefix, HolderLookup.Provider registries) {
        this.disk = disk;
        this.prefix = prefix;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            CompoundTag file = disk.get(prefix + name);
            data = file == null ? null : factory.deserializer().apply(file.getCompound("data").copy(), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to the disk map and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data != null && data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), registries));
                file.putInt("DataVersion", 3955);
                disk.put(prefix + name, file);
                data.setDirty(false);
            }
        });
    }
}
