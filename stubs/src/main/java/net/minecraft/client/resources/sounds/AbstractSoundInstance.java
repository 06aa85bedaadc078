// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance (dgmodules stubs): the sound's state fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Fields are public here, and attenuation and relative are absent; Minecraft declares these fields
 * protected.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    public final SoundSource source;
    public final ResourceLocation location;
    public final RandomSource random;
    public float volume = 1.0F, pitch = 1.0F;
    public double x, y, z;
    public boolean looping;
    public int delay;

    public AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.getLocation();
        this.source = source;
        this.random = random;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public boolean isLooping() { return looping; }
    @Override public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
