// Stand-in for Draconic Evolution's BaseModule (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.lib;

import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.ModuleType;
import com.brandon3055.draconicevolution.api.modules.data.ModuleProperties;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.*;

public class BaseModule<T> implements Module<T> {
    private final ModuleType<T> type;
    private final ModuleProperties<T> properties;

    public BaseModule(ModuleType<T> type, ModuleProperties<T> properties) {
        this.type = type;
        this.properties = properties;
    }

    @Override public ModuleType<T> getType() { return type; }
    @Override public ModuleProperties<T> getProperties() { return properties; }
    @Override public int maxInstallable() { return -1; }

    /** The base lines: tech level, grid size and (when limited) how many may be installed. */
    @Override
    public void addInformation(List<Component> tooltip, ModuleContext context) {
        tooltip.add(Component.translatable("module.draconicevolution.tech_level",
                Component.translatable("tech_level.draconicevolution." + properties.getTechLevel().name().toLowerCase(Locale.ROOT))).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.draconicevolution.module_size", properties.getWidth(), properties.getHeight()).withStyle(ChatFormatting.GRAY));
        if (maxInstallable() > 0) tooltip.add(Component.translatable("module.draconicevolution.max_installable", maxInstallable()).withStyle(ChatFormatting.GRAY));
    }
}
