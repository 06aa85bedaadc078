// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (dgmodules stubs): key state of the stand-in window.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final int KEY_LSHIFT = 340, KEY_RSHIFT = 344;
    /** Keys held on the stand-in window (the host sets them). */
    public static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    public static boolean isKeyDown(long window, int key) { return KEYS_DOWN.contains(key); }
}
