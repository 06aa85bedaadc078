// Stand-in for CodeChickenLib's GuiList (dgmodules stubs): rows rebuilt through filter + builder when dirty, stacked, scrolled.
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.*;
import codechicken.lib.gui.modular.lib.geometry.*;

import java.util.*;
import java.util.function.*;

import static codechicken.lib.gui.modular.lib.geometry.Constraint.relative;

public class GuiList<E> extends GuiElement<GuiList<E>> {
    private final List<E> items = new ArrayList<>();
    private final List<GuiElement<?>> visible = new ArrayList<>();
    private BiFunction<GuiList<E>, E, GuiElement<?>> builder;
    private Predicate<E> filter = e -> true;
    private int spacing;
    private boolean dirty = true;
    private double contentHeight;
    private final SliderState scroll = new SliderState() {
        private double pos;
        public double getPos() { return pos; }
        public void setPos(double value) { pos = Math.max(0, Math.min(1, value)); }
        public double sliderRatio() { return contentHeight <= 0 ? 1 : Math.min(1, ySize() / contentHeight); }
    };

    public GuiList(GuiParent<?> parent) { super(parent); }

    public GuiList<E> add(E item) { items.add(item); dirty = true; return this; }
    public GuiList<E> setDisplayBuilder(BiFunction<GuiList<E>, E, GuiElement<?>> builder) { this.builder = builder; dirty = true; return this; }
    public GuiList<E> setFilter(Predicate<E> filter) { this.filter = filter; dirty = true; return this; }
    public GuiList<E> setItemSpacing(int spacing) { this.spacing = spacing; dirty = true; return this; }
    public void markDirty() { dirty = true; }
    public SliderState scrollState() { return scroll; }

    public double hiddenSize() { rebuild(); return Math.max(0, contentHeight - ySize()); }

    /** The row elements of the items that pass the filter, in order. */
    public List<GuiElement<?>> getVisible() { rebuild(); return List.copyOf(visible); }

    private void rebuild() {
        if (!dirty || builder == null) return;
        dirty = false;
        visible.forEach(this::removeChild);
        visible.clear();
        double y = 0;
        for (E item : List.copyOf(items)) {
            if (!filter.test(item)) continue;
            GuiElement<?> row = builder.apply(this, item);
            double top = y;
            row.constrain(GeoParam.LEFT, relative(get(GeoParam.LEFT), 0));
            row.constrain(GeoParam.RIGHT, relative(get(GeoParam.RIGHT), 0));
            row.constrain(GeoParam.TOP, () -> yMin() + top - scroll.getPos() * Math.max(0, contentHeight - ySize()));
            y += row.ySize() + spacing;
            visible.add(row);
        }
        contentHeight = visible.isEmpty() ? 0 : y - spacing;
    }

    private boolean shown(GuiElement<?> row) { return row.yMax() > yMin() && row.yMin() < yMax(); }

    @Override
    public void tick(double mouseX, double mouseY) { rebuild(); super.tick(mouseX, mouseY); }

    @Override
    public void render(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        rebuild();
        for (GuiElement<?> child : List.copyOf(getChildren())) if (child.isEnabled() && shown(child)) child.render(render, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClickedEvent(double x, double y, int button) {
        rebuild();
        return isMouseOver(x, y) && super.mouseClickedEvent(x, y, button);
    }
}
