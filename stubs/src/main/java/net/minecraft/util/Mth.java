// Stand-in for Minecraft's Mth (dgmodules stubs): the helpers called.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Uses exact Math.sin and Math.cos; vanilla Mth reads a lookup table, so results can differ
     * slightly.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static float wrapDegrees(float angle) {
        float a = angle % 360.0F;
        return a >= 180.0F ? a - 360.0F : a < -180.0F ? a + 360.0F : a;
    }

    public static double wrapDegrees(double angle) {
        double a = angle % 360.0;
        return a >= 180.0 ? a - 360.0 : a < -180.0 ? a + 360.0 : a;
    }
}
