// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (dgmodules stubs).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    public AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { super(sound, source, random); }

    @Override public final boolean isStopped() { return stopped; }
    /**
     * stop is public here; Minecraft's is protected.
     */
    public final void stop() { stopped = true; }
}
