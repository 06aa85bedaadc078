// Stand-in for CodeChickenLib's GuiButton (dgmodules stubs): a left click runs onPress unless disabled.
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.GuiRender;
import codechicken.lib.gui.modular.lib.geometry.GuiParent;

import java.util.*;
import java.util.function.Supplier;

public class GuiButton extends GuiElement<GuiButton> {
    private final List<Runnable> actions = new ArrayList<>();
    private Supplier<Boolean> toggled = () -> false, disabled = () -> false;
    private GuiText label;

    public GuiButton(GuiParent<?> parent) { super(parent); }

    public GuiButton onPress(Runnable action) { actions.add(action); return this; }
    public GuiButton setToggleMode(Supplier<Boolean> state) { toggled = state; return this; }
    public boolean isToggled() { return toggled.get(); }
    public GuiButton setDisabled(Supplier<Boolean> disabled) { this.disabled = disabled; return this; }
    public boolean isDisabled() { return disabled.get(); }
    public GuiButton setLabel(GuiText label) { this.label = label; return this; }
    public GuiText getLabel() { return label; }

    /** Runs the actions unless disabled; returns whether it ran them. */
    public boolean press() {
        if (isDisabled()) return false;
        List.copyOf(actions).forEach(Runnable::run);
        return true;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (button != 0 || !isMouseOver(x, y)) return false;
        press();
        return true;
    }

    @Override
    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        int colour = isDisabled() ? 0xFF303030 : isToggled() ? 0xFF205020 : isMouseOver(mouseX, mouseY) ? 0xFF6060A0 : 0xFF505050;
        render.rect(xMin(), yMin(), xSize(), ySize(), colour);
    }
}
