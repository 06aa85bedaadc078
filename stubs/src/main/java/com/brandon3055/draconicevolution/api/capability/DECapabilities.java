// Stand-in for Draconic Evolution's DECapabilities (dgmodules stubs).
package com.brandon3055.draconicevolution.api.capability;

import com.brandon3055.brandonscore.api.power.OPStorage;
import com.brandon3055.draconicevolution.init.DEContent;
import com.brandon3055.draconicevolution.items.equipment.ModularItem;
import net.minecraft.world.item.ItemStack;

import java.util.UUID;

public final class DECapabilities {
    private DECapabilities() {}

    /** The module host of a modular item stack (close it to save changes), null for other stacks. */
    public static ModuleHost getHost(ItemStack stack) {
        return stack.getItem() instanceof ModularItem item ? new ModuleHost(stack, item.getCategories()) : null;
    }

    /** The stack's energy, read from and written to its DEContent.ENERGY component; null for other stacks. */
    public static OPStorage getOpStorage(ItemStack stack) {
        if (!(stack.getItem() instanceof ModularItem item)) return null;
        return new OPStorage(item.getCapacity()) {
            @Override public long getOPStored() { return stack.getOrDefault(DEContent.ENERGY, 0L); }
            @Override protected void setStored(long energy) { stack.set(DEContent.ENERGY, energy); }
        };
    }

    /** The id the config menu uses for this host stack; made on first use. */
    public static UUID getProviderId(ItemStack stack) {
        UUID id = stack.get(DEContent.PROVIDER_ID);
        if (id == null) stack.set(DEContent.PROVIDER_ID, id = UUID.randomUUID());
        return id;
    }
}
