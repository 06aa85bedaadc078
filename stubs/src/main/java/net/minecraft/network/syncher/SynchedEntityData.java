// Stand-in for Minecraft's SynchedEntityData (dgmodules stubs): an entity's synced values (mixin target).
package net.minecraft.network.syncher;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder entity;
    private final Map<EntityDataAccessor<?>, Object> itemsById;

    SynchedEntityData(SyncedDataHolder entity, Map<EntityDataAccessor<?>, Object> items) {
        this.entity = entity;
        this.itemsById = items;
    }

    /** Vanilla also takes an EntityDataSerializer; the stand-in keeps values in memory only. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner) { return new EntityDataAccessor<>(NEXT_ID.getAndIncrement()); }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!itemsById.containsKey(accessor)) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (T) itemsById.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { this.set(accessor, value, false); }

    /**
     * Unlike Minecraft, a change here is only stored and reported to the holder and is never
     * marked dirty for sending to clients.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(value, get(accessor))) {
            itemsById.put(accessor, value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<EntityDataAccessor<?>, Object> items = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        /**
         * Defining the same accessor twice silently overwrites the value here, where Minecraft's
         * builder throws.
         */
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            items.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, items); }
    }
}
