// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window (dgmodules stubs): a headless 854x480 window.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() { return 1L; }
    public int getScreenWidth() { return 854; }
    public int getScreenHeight() { return 480; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
