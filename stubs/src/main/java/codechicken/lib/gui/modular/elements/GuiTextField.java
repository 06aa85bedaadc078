// Stand-in for CodeChickenLib's GuiTextField (dgmodules stubs): typing/backspace (GLFW 259) while focused (click focuses).
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.*;
import codechicken.lib.gui.modular.lib.geometry.GuiParent;
import net.minecraft.network.chat.Component;

public class GuiTextField extends GuiElement<GuiTextField> {
    public record TextField(GuiElement<?> container, GuiTextField field) {}

    private TextState state = TextState.simpleState("");
    private Component suggestion;
    private int maxLength = 32;

    public GuiTextField(GuiParent<?> parent) { super(parent); }

    public GuiTextField setSuggestion(Component suggestion) { this.suggestion = suggestion; return this; }
    public GuiTextField setMaxLength(int maxLength) { this.maxLength = maxLength; return this; }
    public GuiTextField setTextState(TextState state) { this.state = state; return this; }
    public String getValue() { return state.getText(); }

    public GuiTextField setValue(String value) {
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        if (!value.equals(getValue())) state.setText(value);
        return this;
    }

    public boolean isFocused() { return getModularGui().getFocus() == this; }
    public GuiTextField setFocus(boolean focus) {
        if (focus) getModularGui().setFocus(this); else if (isFocused()) getModularGui().setFocus(null);
        return this;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (!isMouseOver(x, y)) return false;
        setFocus(true);
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused()) return false;
        if (character >= ' ' && character != 127) setValue(getValue() + character);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scancode, int modifiers) {
        // Only backspace is handled, always removing the last character, since this stub keeps no
        // cursor; CodeChickenLib's text field also tracks a cursor and selection and edits at that
        // position.
        if (!isFocused() || key != 259) return false;
        if (!getValue().isEmpty()) setValue(getValue().substring(0, getValue().length() - 1));
        return true;
    }

    @Override
    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        boolean empty = getValue().isEmpty();
        if (empty && suggestion == null) return;
        render.drawString(empty ? suggestion.getString() : getValue(), xMin(), yMin() + (ySize() - 8) / 2, empty ? 0x808080 : 0xE0E0E0, true);
    }
}
