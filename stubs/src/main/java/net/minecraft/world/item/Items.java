// Stand-in for Minecraft's Items (dgmodules stubs): the vanilla items used here.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item STICK = register("stick");
    public static final Item DIAMOND = register("diamond");
    public static final Item ARROW = register("arrow");
    public static final Item BOW = register("bow");
    public static final Item DIAMOND_SWORD = register("diamond_sword");

    private Items() {}

    /**
     * All default properties: the bow and the sword stack to 64 here, but to 1 in vanilla.
     */
    private static Item register(String id) { return Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties())); }
}
