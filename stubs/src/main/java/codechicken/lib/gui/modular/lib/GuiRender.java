// Stand-in for CodeChickenLib's GuiRender (dgmodules stubs): records every draw call.
package codechicken.lib.gui.modular.lib;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import java.util.*;

/**
 * Each draw method here only appends a Call to the calls list for later inspection and puts
 * nothing on screen, unlike CodeChickenLib's GuiRender, which actually renders through Minecraft's
 * buffers.
 */
public class GuiRender {
    /** One recorded call: op is "rect", "fill" (x,y = first corner, w,h = second corner) or "string". */
    public record Call(String op, double x, double y, double w, double h, int colour, String text, boolean shadow) {}

    public final List<Call> calls = new ArrayList<>();
    private final Font font;

    public GuiRender(Font font) { this.font = font; }
    public GuiRender() { this(new Font()); }

    public Font font() { return font; }

    public void rect(double x, double y, double width, double height, int colour) {
        calls.add(new Call("rect", x, y, width, height, colour, null, false));
    }

    public void fill(double xMin, double yMin, double xMax, double yMax, int colour) {
        calls.add(new Call("fill", xMin, yMin, xMax, yMax, colour, null, false));
    }

    public int drawString(String text, double x, double y, int colour, boolean shadow) {
        calls.add(new Call("string", x, y, font.width(text), 8, colour, text, shadow));
        return font.width(text);
    }

    public int drawString(Component text, double x, double y, int colour, boolean shadow) {
        return drawString(text.getString(), x, y, colour, shadow);
    }

    public List<Call> calls(String op) { return calls.stream().filter(c -> c.op.equals(op)).toList(); }

    public List<String> strings() { return calls("string").stream().map(Call::text).toList(); }
}
