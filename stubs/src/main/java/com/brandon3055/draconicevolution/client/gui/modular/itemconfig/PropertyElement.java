// Stand-in for Draconic Evolution's PropertyElement (dgmodules stubs): a config row; init() runs buildElement (label + value button).
package com.brandon3055.draconicevolution.client.gui.modular.itemconfig;

import codechicken.lib.gui.modular.elements.*;
import codechicken.lib.gui.modular.lib.geometry.*;
import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import net.minecraft.network.chat.Component;

import java.util.List;
import java.util.function.Supplier;

import static codechicken.lib.gui.modular.lib.geometry.Constraint.*;
import static codechicken.lib.gui.modular.lib.geometry.GeoParam.*;

public class PropertyElement extends GuiElement<PropertyElement> {
    protected PropertyData data;
    private GuiText label;
    private int index;
    private Supplier<Boolean> suppressToolTip;
    private Supplier<Integer> opacitySupplier;
    private final ConfigurableItemGui gui;
    private GuiButton valueButton;

    public PropertyElement(GuiParent<?> parent, ConfigurableItemGui gui, PropertyData data, int index) {
        super(parent);
        this.gui = gui;
        this.data = data;
        this.index = index;
        suppressToolTip = () -> false;
        opacitySupplier = () -> 0xFF;
    }

    public PropertyElement init() {
        buildElement();
        return this;
    }

    private void buildElement() {
        ConfigProperty property = data.getProperty();
        label = new GuiText(this, property.getDisplayName()).setAlignment(Align.LEFT).setTextColour(() -> opacitySupplier.get() << 24 | 0xFFFFFF);
        label.constrain(LEFT, relative(get(LEFT), 2)).constrain(RIGHT, midPoint(get(LEFT), get(RIGHT), 0)).constrain(TOP, match(get(TOP))).constrain(BOTTOM, match(get(BOTTOM)));
        label.setTooltip(() -> {
            Component tip = data.getProperty().getToolTip();
            return suppressToolTip.get() || tip == null ? List.of() : List.of(tip);
        });
        valueButton = ConfigurableItemGui.TOOLKIT.createButton(this, () -> data.getProperty().getDisplayValue())
                .onPress(() -> gui.applyChange(data, ConfigProperty::onClick));
        valueButton.constrain(LEFT, midPoint(get(LEFT), get(RIGHT), 2)).constrain(RIGHT, relative(get(RIGHT), -2))
                .constrain(TOP, match(get(TOP))).constrain(BOTTOM, match(get(BOTTOM)));
    }

    public PropertyData getData() { return data; }
    public GuiText getLabel() { return label; }
    /** The default row's value button (null when buildElement was replaced). */
    public GuiButton getValueButton() { return valueButton; }
}
