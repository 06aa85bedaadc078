// Stand-in for Minecraft's Bootstrap (dgmodules stubs): fills the vanilla registries once.
package net.minecraft.server;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private Bootstrap() {}

    /** Class initialisation registers the vanilla entries; repeated calls do nothing. */
    public static void bootStrap() {
        DefaultAttributes.hasSupplier(EntityType.PIG);
        DamageTypes.GENERIC.location();
        Items.AIR.asItem();
    }
}
