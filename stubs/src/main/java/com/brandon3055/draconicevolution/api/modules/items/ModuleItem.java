// Stand-in for Draconic Evolution's ModuleItem (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.items;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.lib.StackModuleContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.*;

import java.util.List;
import java.util.function.Supplier;

public class ModuleItem<T> extends Item {
    private final Supplier<Module<?>> module;

    public ModuleItem(Item.Properties properties, Supplier<Module<?>> module) {
        super(properties);
        this.module = module;
    }

    @SuppressWarnings("unchecked")
    public Module<T> getModule() { return (Module<T>) module.get(); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        getModule().addInformation(tooltip, new StackModuleContext(stack, null, EquipmentSlot.MAINHAND));
    }
}
