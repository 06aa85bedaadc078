// Stand-in for Draconic Evolution's Module (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules;

import com.brandon3055.draconicevolution.api.modules.data.ModuleProperties;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleContext;
import com.brandon3055.draconicevolution.init.DEModules;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public interface Module<T> {
    ModuleType<T> getType();
    ModuleProperties<T> getProperties();
    default T getData() { return getProperties().getData(this); }
    /** How many copies one host may hold; -1 for no limit. */
    default int maxInstallable() { return -1; }
    void addInformation(List<Component> tooltip, ModuleContext context);
    default ResourceLocation getRegistryName() { return DEModules.MODULE_REGISTRY.getKey(this); }
}
