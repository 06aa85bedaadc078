// Stand-in for Minecraft's Style (dgmodules stubs): a colour plus format codes.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return new Style(f, formats);
        EnumSet<ChatFormatting> set = EnumSet.of(f);
        set.addAll(formats);
        return new Style(color, Set.copyOf(set));
    }

    /**
     * Returns the ChatFormatting itself; Minecraft's getColor gives a TextColor.
     */
    public ChatFormatting getColor() { return color; }
}
