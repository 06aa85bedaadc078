// Stand-in for Minecraft's ComponentContents (dgmodules stubs): the own text of a component.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text of these contents, without siblings. */
    String text();

    /** Vanilla's PlainTextContents.LiteralContents. */
    record Literal(String text) implements ComponentContents {}
}
