// Stand-in for Draconic Evolution's ConfigurableItemGui (dgmodules stubs): a ModularGui with one PropertyElement per property.
package com.brandon3055.draconicevolution.client.gui.modular.itemconfig;

import codechicken.lib.gui.modular.ModularGui;
import com.brandon3055.brandonscore.client.gui.GuiToolkit;
import com.brandon3055.draconicevolution.api.capability.*;
import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import net.minecraft.world.item.ItemStack;

import java.util.*;
import java.util.function.BiConsumer;

import static codechicken.lib.gui.modular.lib.geometry.Constraint.relative;
import static codechicken.lib.gui.modular.lib.geometry.GeoParam.LEFT;
import static codechicken.lib.gui.modular.lib.geometry.GeoParam.TOP;

public class ConfigurableItemGui {
    public static final GuiToolkit TOOLKIT = new GuiToolkit();

    private final ConfigurableItemMenu menu;
    private final ModularGui modularGui;
    private final List<PropertyElement> elements = new ArrayList<>();

    public ConfigurableItemGui(ConfigurableItemMenu menu, ItemStack stack, int width, int height) {
        this.menu = menu;
        modularGui = new ModularGui(width, height);
        UUID providerId = DECapabilities.getProviderId(stack);
        List<ConfigProperty> properties = new ArrayList<>();
        try (ModuleHost host = DECapabilities.getHost(stack)) {
            if (host != null) host.getModuleEntities().forEach(e -> e.getEntityProperties(properties));
        }
        for (ConfigProperty property : properties) {
            int index = elements.size();
            PropertyElement element = new PropertyElement(modularGui.getRoot(), this, new PropertyData(providerId, property), index);
            element.constrain(LEFT, relative(modularGui.get(LEFT), 8)).constrain(TOP, relative(modularGui.get(TOP), 8 + index * 16))
                    .setSize(Math.min(300, width - 16), 14);
            elements.add(element.init());
        }
    }

    /** Opens the config GUI (640x360) for a host stack of the menu's player. */
    public static ConfigurableItemGui open(ConfigurableItemMenu menu, ItemStack stack) { return new ConfigurableItemGui(menu, stack, 640, 360); }

    public ConfigurableItemMenu getMenu() { return menu; }
    public ModularGui getModularGui() { return modularGui; }
    public List<PropertyElement> getPropertyElements() { return elements; }

    public PropertyElement findProperty(String name) {
        return elements.stream().filter(e -> e.getData().getPropertyName().equals(name)).findFirst().orElse(null);
    }

    /** Applies a change to the named property of the host's current module entities and saves the host. */
    public boolean applyChange(PropertyData data, BiConsumer<ConfigProperty, ItemStack> change) {
        try (ModuleHost host = menu.findHost(data.getProviderId(), null)) {
            if (host == null) return false;
            for (ModuleEntity<?> entity : host.getModuleEntities()) {
                List<ConfigProperty> properties = new ArrayList<>();
                entity.getEntityProperties(properties);
                for (ConfigProperty property : properties) {
                    if (property.getName().equals(data.getPropertyName())) {
                        change.accept(property, host.getStack());
                        data.setProperty(property);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
