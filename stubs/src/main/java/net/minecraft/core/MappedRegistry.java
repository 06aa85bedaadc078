// Stand-in for Minecraft's MappedRegistry (dgmodules stubs): insertion-ordered, optional default key.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, nothing here freezes, takes a Lifecycle or keeps numeric ids. A non-null
 * defaultKey makes get and getKey fall back to it, as Minecraft's DefaultedMappedRegistry does.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location()) || byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' or value '" + value + "' to registry");
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.getOrDefault(id, defaultKey == null ? null : byLocation.get(defaultKey));
        return ref == null ? null : ref.value();
    }

    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    public Set<ResourceLocation> keySet() { return java.util.Collections.unmodifiableSet(byLocation.keySet()); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return Optional.ofNullable(byLocation.get(entryKey.location())); }
    public Holder<T> wrapAsHolder(T value) { return byValue.containsKey(value) ? byValue.get(value) : Holder.direct(value); }
    public int size() { return byLocation.size(); }
    public Iterator<T> iterator() { return byLocation.values().stream().map(Holder.Reference::value).toList().iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
