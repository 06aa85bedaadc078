// Stand-in for Draconic Evolution's StackModuleContext (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.lib;

import com.brandon3055.brandonscore.api.power.OPStorage;
import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;

public class StackModuleContext extends ModuleContext {
    private final ItemStack stack;
    private final LivingEntity entity;
    private final EquipmentSlot slot;

    public StackModuleContext(ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
        this.stack = stack;
        this.entity = entity;
        this.slot = slot;
    }

    public ItemStack getStack() { return stack; }
    public LivingEntity getEntity() { return entity; }
    public EquipmentSlot getSlot() { return slot; }

    /** The energy of the stack (null when the stack is no modular item). */
    @Override public OPStorage getOpStorage() { return DECapabilities.getOpStorage(stack); }
}
