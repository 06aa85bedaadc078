// Stand-in for CodeChickenLib's GuiSlider (dgmodules stubs): draws its state's position.
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.*;
import codechicken.lib.gui.modular.lib.geometry.*;

public class GuiSlider extends GuiElement<GuiSlider> {
    public record ScrollBar(GuiElement<?> container, GuiSlider slider) {}

    private final Axis axis;
    private SliderState state = SliderState.create();
    private GuiElement<?> scrollable;
    private boolean boundLength;

    public GuiSlider(GuiParent<?> parent, Axis axis) { super(parent); this.axis = axis; }

    public static ScrollBar vanillaScrollBar(GuiParent<?> parent, Axis axis) {
        GuiRectangle background = new GuiRectangle(parent).fill(0xFF000000);
        GuiSlider slider = new GuiSlider(background, axis);
        Constraints.bind(slider, background);
        return new ScrollBar(background, slider);
    }

    public GuiSlider setSliderState(SliderState state) { this.state = state; return this; }
    public GuiSlider setScrollableElement(GuiElement<?> element) { scrollable = element; return this; }
    public GuiSlider bindSliderLength() { boundLength = true; return this; }

    @Override
    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        double track = axis == Axis.Y ? ySize() : xSize(), length = boundLength ? Math.max(4, track * state.sliderRatio()) : Math.min(8, track);
        double offset = (track - length) * state.getPos();
        if (axis == Axis.Y) render.rect(xMin(), yMin() + offset, xSize(), length, 0xFFC0C0C0);
        else render.rect(xMin() + offset, yMin(), length, ySize(), 0xFFC0C0C0);
    }
}
