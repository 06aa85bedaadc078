// Stand-in for Minecraft's net.minecraft.client.gui.Font (dgmodules stubs): widths from the default font's glyph advances.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (char c : text.toCharArray()) width += "!',.:;i|".indexOf(c) >= 0 ? 2 : "`l".indexOf(c) >= 0 ? 3 : " It[]".indexOf(c) >= 0 ? 4 : "\"()*<>fk{}".indexOf(c) >= 0 ? 5 : 6;
        return width;
    }
}
