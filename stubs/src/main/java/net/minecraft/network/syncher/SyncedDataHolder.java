// Stand-in for Minecraft's SyncedDataHolder (dgmodules stubs).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
}
