// Stand-in for Minecraft's HolderLookup (dgmodules stubs).
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Registry lookups by registry key; see RegistryAccess. */
    interface Provider {}
}
