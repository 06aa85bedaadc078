/*
 * A thin ModuleItem subclass for NoData modules that passes the item properties and module
 * supplier straight to the superclass and adds no behaviour of its own.
 */
package com.ixtavio.dgmodules.modules;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.data.NoData;
import com.brandon3055.draconicevolution.api.modules.items.ModuleItem;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class ExecutionModuleItem extends ModuleItem<NoData> {
    public ExecutionModuleItem(Item.Properties properties, Supplier<Module<?>> module) {
        super(properties, module);
    }
}
