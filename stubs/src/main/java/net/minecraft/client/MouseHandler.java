// Stand-in for Minecraft's net.minecraft.client.MouseHandler (dgmodules stubs): accumulated mouse movement turns the player (mixin target).
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX, accumulatedDY;
    public boolean invertYMouse;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Adds a relative cursor movement in pixels. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    public void handleAccumulatedMovement() {
        if (minecraft.screen == null) turnPlayer(0.0);
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }

    private void turnPlayer(double movementTime) {
        double s = minecraft.options.sensitivity * 0.6F + 0.2F;
        double scale = s * s * s * 8.0;
        double dx = accumulatedDX * scale, dy = accumulatedDY * scale;
        int invert = invertYMouse ? -1 : 1;
        if (this.minecraft.player != null) this.minecraft.player.turn(dx, dy * invert);
    }
}
