// Stand-in for CodeChickenLib's GuiRectangle (dgmodules stubs).
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.GuiRender;
import codechicken.lib.gui.modular.lib.geometry.GuiParent;

import java.util.function.Supplier;

public class GuiRectangle extends GuiElement<GuiRectangle> {
    private Supplier<Integer> fill = () -> 0;
    private int border;

    public GuiRectangle(GuiParent<?> parent) { super(parent); }

    public static GuiRectangle toolTipBackground(GuiParent<?> parent) {
        return new GuiRectangle(parent).fill(0xF0100010).border(0x505000FF);
    }

    public GuiRectangle fill(int colour) { return fill(() -> colour); }
    public GuiRectangle fill(Supplier<Integer> colour) { fill = colour; return this; }
    public GuiRectangle border(int colour) { border = colour; return this; }

    @Override
    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        if (border != 0) {
            render.rect(xMin(), yMin(), xSize(), ySize(), border);
            render.rect(xMin() + 1, yMin() + 1, xSize() - 2, ySize() - 2, fill.get());
        } else {
            render.rect(xMin(), yMin(), xSize(), ySize(), fill.get());
        }
    }
}
