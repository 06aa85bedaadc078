// Stand-in for CodeChickenLib's GuiElement (dgmodules stubs): a tree node; edges from live constraints; input to children first.
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.ModularGui;
import codechicken.lib.gui.modular.lib.GuiRender;
import codechicken.lib.gui.modular.lib.geometry.*;
import net.minecraft.network.chat.Component;

import java.util.*;
import java.util.function.*;
import java.util.stream.Stream;

import static codechicken.lib.gui.modular.lib.geometry.GeoParam.*;

public class GuiElement<T extends GuiElement<T>> implements GuiParent<T> {
    private final GuiParent<?> parent;
    private final List<GuiElement<?>> children = new ArrayList<>();
    private final EnumMap<GeoParam, Constraint> geometry = new EnumMap<>(GeoParam.class);
    private Supplier<Boolean> enabled = () -> true;
    private Supplier<List<Component>> tooltip = List::of;
    private boolean opaque;

    public GuiElement(GuiParent<?> parent) {
        this.parent = parent;
        parent.addChild(this);
    }

    @SuppressWarnings("unchecked")
    protected T self() { return (T) this; }

    public GuiParent<?> getParent() { return parent; }
    @Override public List<GuiElement<?>> getChildren() { return children; }
    @Override public void addChild(GuiElement<?> child) { children.add(child); }
    @Override public void removeChild(GuiElement<?> child) { children.remove(child); }
    @Override public ModularGui getModularGui() { return parent.getModularGui(); }

    /** This element and every element below it, depth first. */
    public Stream<GuiElement<?>> descendants() {
        return Stream.concat(Stream.of(this), List.copyOf(children).stream().flatMap(GuiElement::descendants));
    }

    public T constrain(GeoParam param, Constraint constraint) {
        if (constraint == null) geometry.remove(param); else geometry.put(param, constraint);
        return self();
    }

    public T setWidth(double width) { return constrain(WIDTH, Constraint.literal(width)); }
    public T setHeight(double height) { return constrain(HEIGHT, Constraint.literal(height)); }
    public T setSize(double width, double height) { setWidth(width); return setHeight(height); }

    private double min(GeoParam lo, GeoParam hi, GeoParam size, boolean x) {
        Constraint l = geometry.get(lo), h = geometry.get(hi), s = geometry.get(size);
        return l != null ? l.get() : h != null && s != null ? h.get() - s.get() : x ? parent.xMin() : parent.yMin();
    }

    private double max(GeoParam hi, GeoParam size, double min, boolean x) {
        Constraint h = geometry.get(hi), s = geometry.get(size);
        return h != null ? h.get() : s != null ? min + s.get() : x ? parent.xMax() : parent.yMax();
    }

    @Override public double xMin() { return min(LEFT, RIGHT, WIDTH, true); }
    @Override public double xMax() { return max(RIGHT, WIDTH, xMin(), true); }
    @Override public double yMin() { return min(TOP, BOTTOM, HEIGHT, false); }
    @Override public double yMax() { return max(BOTTOM, HEIGHT, yMin(), false); }
    @Override public double xSize() { return size(LEFT, RIGHT, WIDTH) ? geometry.get(WIDTH).get() : xMax() - xMin(); }
    @Override public double ySize() { return size(TOP, BOTTOM, HEIGHT) ? geometry.get(HEIGHT).get() : yMax() - yMin(); }

    /** Whether the size comes from the size constraint (set, and not both edges set). */
    private boolean size(GeoParam lo, GeoParam hi, GeoParam size) {
        return geometry.containsKey(size) && !(geometry.containsKey(lo) && geometry.containsKey(hi));
    }

    public boolean isMouseOver(double x, double y) { return x >= xMin() && x < xMax() && y >= yMin() && y < yMax(); }

    public T setEnabled(Supplier<Boolean> enabled) { this.enabled = enabled; return self(); }
    public boolean isEnabled() { return enabled.get(); }

    public T setTooltip(Component... lines) { List<Component> list = List.of(lines); tooltip = () -> list; return self(); }
    public T setTooltip(Supplier<List<Component>> lines) { tooltip = lines; return self(); }
    public List<Component> getTooltip() { return tooltip.get(); }

    public T setOpaque(boolean opaque) { this.opaque = opaque; return self(); }
    public boolean isOpaque() { return opaque; }

    public void tick(double mouseX, double mouseY) {
        for (GuiElement<?> child : List.copyOf(children)) if (child.isEnabled()) child.tick(mouseX, mouseY);
    }

    /** Draws this element (see renderBehind) and then its enabled children. */
    public void render(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        renderBehind(render, mouseX, mouseY, partialTicks);
        for (GuiElement<?> child : List.copyOf(children)) if (child.isEnabled()) child.render(render, mouseX, mouseY, partialTicks);
    }

    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {}

    protected boolean dispatch(Predicate<GuiElement<?>> event) {
        List<GuiElement<?>> copy = new ArrayList<>(children);
        for (int i = copy.size() - 1; i >= 0; i--) if (copy.get(i).isEnabled() && event.test(copy.get(i))) return true;
        return false;
    }

    public boolean mouseClickedEvent(double x, double y, int button) {
        return dispatch(e -> e.mouseClickedEvent(x, y, button)) || mouseClicked(x, y, button) || opaque && isMouseOver(x, y);
    }
    public boolean keyPressedEvent(int key, int scancode, int modifiers) {
        return dispatch(e -> e.keyPressedEvent(key, scancode, modifiers)) || keyPressed(key, scancode, modifiers);
    }
    public boolean charTypedEvent(char character, int modifiers) {
        return dispatch(e -> e.charTypedEvent(character, modifiers)) || charTyped(character, modifiers);
    }

    public boolean mouseClicked(double x, double y, int button) { return false; }
    public boolean keyPressed(int key, int scancode, int modifiers) { return false; }
    public boolean charTyped(char character, int modifiers) { return false; }
}
