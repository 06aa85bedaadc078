// Stand-in for Minecraft's EntityDataAccessor (dgmodules stubs): identity key of a synced value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id) { this.id = id; }

    public int id() { return id; }
}
