// Stand-in for Draconic Evolution's IntegerProperty (dgmodules stubs).
package com.brandon3055.draconicevolution.api.config;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class IntegerProperty extends ConfigProperty {
    private int value, min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

    public IntegerProperty(String name, Component displayName, int defaultValue) {
        super(name, displayName);
        value = defaultValue;
    }

    public IntegerProperty range(int min, int max) {
        this.min = min;
        this.max = max;
        value = Math.max(min, Math.min(max, value));
        return this;
    }

    public int getValue() { return value; }
    public void setValue(int value) { this.value = Math.max(min, Math.min(max, value)); }
    public void setValue(int value, ItemStack stack) { setValue(value); onValueChanged(stack); }

    @Override public Component getDisplayValue() { return Component.literal(String.valueOf(value)); }
    @Override public void onClick(ItemStack stack) { setValue(value >= max ? min : value + 1, stack); }

    @Override
    public IntegerProperty copy() {
        IntegerProperty copy = new IntegerProperty(getName(), getDisplayName(), value).range(min, max);
        copy.setToolTip(this::getToolTip);
        return copy;
    }
}
