// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (dgmodules stubs).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    ResourceLocation getLocation();
    boolean isLooping();
    float getVolume();
    default boolean canStartSilent() { return false; }
}
