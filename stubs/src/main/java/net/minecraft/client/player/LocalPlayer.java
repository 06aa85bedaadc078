// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (dgmodules stubs): the client's own player; turn(DD)V is inherited from Entity.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    public boolean isShiftKeyDown() { return minecraft.options.keyShift.isDown(); }
}
