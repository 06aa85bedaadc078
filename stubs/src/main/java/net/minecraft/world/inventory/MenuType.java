// Stand-in for Minecraft's MenuType (dgmodules stubs): type only.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {}
