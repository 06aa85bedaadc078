// Stand-in for Minecraft's CombatTracker (dgmodules stubs): the damage entries of one mob.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

public class CombatTracker {
    public final List<CombatEntry> entries = new ArrayList<>();

    public void recordDamage(DamageSource source, float damage) { entries.add(new CombatEntry(source, damage)); }

    public record CombatEntry(DamageSource source, float damage) {}
}
