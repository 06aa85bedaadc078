// Stand-in for Draconic Evolution's ConfigProperty (dgmodules stubs).
package com.brandon3055.draconicevolution.api.config;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.function.*;

public abstract class ConfigProperty {
    private final String name;
    private final Component displayName;
    private Supplier<Component> toolTip;
    private Consumer<ItemStack> changeListener;

    protected ConfigProperty(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    public ConfigProperty setToolTip(Supplier<Component> toolTip) { this.toolTip = toolTip; return this; }
    public Component getToolTip() { return toolTip == null ? null : toolTip.get(); }
    public ConfigProperty setChangeListener(Consumer<ItemStack> listener) { changeListener = listener; return this; }

    /** Called after a value change made for the host stack. */
    protected void onValueChanged(ItemStack stack) { if (changeListener != null && stack != null) changeListener.accept(stack); }

    public abstract Component getDisplayValue();

    /** What the config GUI's value button does: steps the value and notifies the listener with the host stack. */
    public abstract void onClick(ItemStack stack);

    public abstract ConfigProperty copy();
}
