// Stand-in for Minecraft's CaveSpider (dgmodules stubs): no AI.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CaveSpider extends Spider {
    public CaveSpider(EntityType<? extends CaveSpider> type, Level level) { super(type, level); }

    public CaveSpider(Level level) { this(EntityType.CAVE_SPIDER, level); }
}
