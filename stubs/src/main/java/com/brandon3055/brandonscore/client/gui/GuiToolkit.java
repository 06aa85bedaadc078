// Stand-in for BrandonsCore's GuiToolkit (dgmodules stubs): builds styled elements.
package com.brandon3055.brandonscore.client.gui;

import codechicken.lib.gui.modular.elements.*;
import codechicken.lib.gui.modular.lib.Constraints;
import codechicken.lib.gui.modular.lib.geometry.GuiParent;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class GuiToolkit {
    public GuiTextField.TextField createTextField(GuiParent<?> parent) {
        GuiRectangle container = new GuiRectangle(parent).fill(0xFF000000).border(0xFFA0A0A0);
        GuiTextField field = new GuiTextField(container);
        Constraints.bind(field, container, 2);
        return new GuiTextField.TextField(container, field);
    }

    public GuiButton createButton(GuiParent<?> parent, Supplier<Component> label) {
        GuiButton button = new GuiButton(parent);
        GuiText text = new GuiText(button, label).setTextColour(() -> button.isDisabled() ? 0xA0A0A0 : 0xFFFFFF);
        Constraints.bind(text, button, 2);
        return button.setLabel(text);
    }
}
