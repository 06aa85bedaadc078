// Stand-in for Minecraft's AbstractContainerMenu (dgmodules stubs): an open container (no slots).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.containerId = containerId; }

    /** Syncs slot changes to the client; the stand-in menu has no slots. */
    public void broadcastChanges() {}
}
