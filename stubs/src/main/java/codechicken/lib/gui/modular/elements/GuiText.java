// Stand-in for CodeChickenLib's GuiText (dgmodules stubs).
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.GuiRender;
import codechicken.lib.gui.modular.lib.geometry.*;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class GuiText extends GuiElement<GuiText> {
    private Supplier<Component> text;
    private Supplier<Integer> colour = () -> 0xFFFFFF;
    private Align alignment = Align.CENTER;
    private boolean trim, shadow = true;

    public GuiText(GuiParent<?> parent, Component text) { this(parent, () -> text); }
    public GuiText(GuiParent<?> parent, Supplier<Component> text) { super(parent); this.text = text; }

    public GuiText setText(Component text) { return setText(() -> text); }
    public GuiText setText(Supplier<Component> text) { this.text = text; return this; }
    public Component getText() { return text.get(); }
    public GuiText setTextColour(int colour) { return setTextColour(() -> colour); }
    public GuiText setTextColour(Supplier<Integer> colour) { this.colour = colour; return this; }
    public int getTextColour() { return colour.get(); }
    public GuiText setAlignment(Align alignment) { this.alignment = alignment; return this; }
    public Align getAlignment() { return alignment; }
    public GuiText setTrim(boolean trim) { this.trim = trim; return this; }
    public GuiText setShadow(boolean shadow) { this.shadow = shadow; return this; }

    @Override
    public void renderBehind(GuiRender render, double mouseX, double mouseY, float partialTicks) {
        String s = text.get() == null ? "" : text.get().getString();
        while (trim && s.length() > 1 && render.font().width(s) > xSize()) s = s.substring(0, s.length() - 1);
        double width = render.font().width(s);
        double x = switch (alignment) {
            case LEFT -> xMin();
            case CENTER -> xMin() + (xSize() - width) / 2;
            case RIGHT -> xMax() - width;
        };
        render.drawString(s, x, yMin() + (ySize() - 8) / 2, colour.get(), shadow);
    }
}
