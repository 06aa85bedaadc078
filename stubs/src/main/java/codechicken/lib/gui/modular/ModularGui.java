// Stand-in for CodeChickenLib's ModularGui (dgmodules stubs): screen-sized root element plus input dispatch (GLFW key codes).
package codechicken.lib.gui.modular;

import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.lib.GuiRender;
import codechicken.lib.gui.modular.lib.geometry.GuiParent;

import java.util.*;

/**
 * The width and height are fixed when this stub is built, unlike CodeChickenLib's ModularGui,
 * which takes its size from the screen it is opened on.
 */
public class ModularGui implements GuiParent<ModularGui> {
    private final int width, height;
    private final List<GuiElement<?>> children = new ArrayList<>();
    private final GuiElement<?> root;
    private GuiElement<?> focused;

    public ModularGui(int width, int height) {
        this.width = width;
        this.height = height;
        root = new GuiElement<>(this);
    }

    public GuiElement<?> getRoot() { return root; }
    public GuiElement<?> getFocus() { return focused; }
    public void setFocus(GuiElement<?> element) { focused = element; }

    @Override public double xMin() { return 0; }
    @Override public double xMax() { return width; }
    @Override public double yMin() { return 0; }
    @Override public double yMax() { return height; }
    @Override public int scaledScreenWidth() { return width; }
    @Override public int scaledScreenHeight() { return height; }
    @Override public List<GuiElement<?>> getChildren() { return children; }
    @Override public void addChild(GuiElement<?> child) { children.add(child); }
    @Override public void removeChild(GuiElement<?> child) { children.remove(child); }
    @Override public ModularGui getModularGui() { return this; }

    public void tick(double mouseX, double mouseY) { root.tick(mouseX, mouseY); }

    public GuiRender render(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        root.render(render, mouseX, mouseY, partialTicks);
        return render;
    }

    public boolean mouseClicked(double x, double y, int button) {
        focused = null;
        return root.mouseClickedEvent(x, y, button);
    }

    public boolean keyPressed(int key, int scancode, int modifiers) { return root.keyPressedEvent(key, scancode, modifiers); }
    public boolean charTyped(char character, int modifiers) { return root.charTypedEvent(character, modifiers); }

    /** Types each character of text as a charTyped event. */
    public void type(String text) { text.chars().forEach(c -> charTyped((char) c, 0)); }
}
