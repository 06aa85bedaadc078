// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (dgmodules stubs): plays, ticks and stops instances; records what played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public final Set<SoundInstance> active = new LinkedHashSet<>();
    public final List<SoundInstance> played = new ArrayList<>();

    /** As vanilla, a silent sound is skipped unless it may start silent. */
    public void play(SoundInstance sound) {
        if ((sound.getVolume() > 0.0F || sound.canStartSilent()) && active.add(sound)) played.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }
    public void stop(SoundInstance sound) { active.remove(sound); }
    public void stop() { active.clear(); }

    /** Tickable sounds tick and are dropped once stopped; a plain one-shot sound ends at the first tick. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) active.remove(sound);
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }
}
