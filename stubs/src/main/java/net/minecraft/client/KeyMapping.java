// Stand-in for Minecraft's net.minecraft.client.KeyMapping (dgmodules stubs): a key binding's held state.
package net.minecraft.client;

public class KeyMapping {
    private boolean isDown;

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }
}
