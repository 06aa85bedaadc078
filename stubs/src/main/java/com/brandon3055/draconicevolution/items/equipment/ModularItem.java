// Stand-in for Draconic Evolution's modular equipment (dgmodules stubs): a host item whose modules tick while held in its slot.
package com.brandon3055.draconicevolution.items.equipment;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.capability.*;
import com.brandon3055.draconicevolution.api.modules.ModuleCategory;
import com.brandon3055.draconicevolution.api.modules.lib.StackModuleContext;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

import java.util.Set;

public class ModularItem extends Item {
    private final EquipmentSlot slot;
    private final long capacity;
    private final Set<ModuleCategory> categories;

    public ModularItem(TechLevel techLevel, EquipmentSlot slot, long capacity, ModuleCategory... categories) {
        super(new Item.Properties().stacksTo(1));
        this.slot = slot;
        this.capacity = capacity;
        this.categories = Set.of(categories);
    }

    public long getCapacity() { return capacity; }
    public Set<ModuleCategory> getCategories() { return categories; }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (!level.isClientSide) DECapabilities.getProviderId(stack);
        if (!(entity instanceof LivingEntity living) || living.getItemBySlot(slot) != stack) return;
        try (ModuleHost host = DECapabilities.getHost(stack)) {
            StackModuleContext context = new StackModuleContext(stack, living, slot);
            host.getModuleEntities().forEach(e -> e.tick(context));
        }
    }
}
