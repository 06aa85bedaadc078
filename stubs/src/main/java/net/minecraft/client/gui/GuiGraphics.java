// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (dgmodules stubs): records the text it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** One drawn string, x being its left edge. */
    public record Text(String text, int x, int y, int color) {}

    public final List<Text> drawn = new ArrayList<>();

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        drawn.add(new Text(s, centerX - font.width(s) / 2, y, color));
    }
}
