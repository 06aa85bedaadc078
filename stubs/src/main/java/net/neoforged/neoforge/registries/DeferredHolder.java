// Stand-in for NeoForge's DeferredHolder (dgmodules stubs): a registry entry looked up lazily by key.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    @SuppressWarnings("unchecked")
    protected final void bind(boolean throwOnMissing) {
        if (holder != null) return;
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry != null) holder = registry.getHolder(key).orElse(null);
        if (holder == null && throwOnMissing) throw new NullPointerException("Trying to access unbound value: " + key);
    }

    @SuppressWarnings("unchecked")
    @Override public T value() {
        bind(true);
        return (T) holder.value();
    }

    @Override public T get() { return value(); }

    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    @Override public boolean isBound() {
        bind(false);
        return holder != null && holder.isBound();
    }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    /**
     * Only another DeferredHolder with the very same key instance is equal here, while NeoForge's
     * DeferredHolder also counts any reference Holder whose key is that same instance as equal.
     */
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
