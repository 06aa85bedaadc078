// Stand-in for Minecraft's ZombifiedPiglin (dgmodules stubs): no AI.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/**
 * Keeps no anger time or target, which vanilla's holds for NeutralMob.
 */
public class ZombifiedPiglin extends Zombie implements NeutralMob {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) { super(type, level); }

    public ZombifiedPiglin(Level level) { this(EntityType.ZOMBIFIED_PIGLIN, level); }
}
