/*
 * Defines the installable Execution module. It uses ExecutionModuleType's singleton type and
 * properties, keeps the Item it was built for, and adds its own description lines to the tooltip.
 */
package com.ixtavio.dgmodules.modules;

import com.brandon3055.draconicevolution.api.modules.data.NoData;
import com.brandon3055.draconicevolution.api.modules.lib.BaseModule;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class ExecutionModule extends BaseModule<NoData> {
    private final Item item;

    public ExecutionModule(Item item) {
        super(ExecutionModuleType.INSTANCE, ExecutionModuleType.PROPERTIES);
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public int maxInstallable() {
        // Returning 1 allows only one copy of this module in a single module grid.
        return 1;
    }

    @Override
    public void addInformation(List<Component> tooltip, ModuleContext context) {
        // The base information comes first, followed by the five gray translated lines in a fixed
        // order.
        super.addInformation(tooltip, context);
        tooltip.add(Component.translatable("module.dgmodules.execution.desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.dgmodules.execution.slash").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.dgmodules.execution.uses").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.dgmodules.execution.adjust").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.dgmodules.execution.targets").withStyle(ChatFormatting.GRAY));
    }
}
