// Stand-in for Minecraft's TraderLlama (dgmodules stubs): no AI.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TraderLlama extends Llama {
    public TraderLlama(EntityType<? extends TraderLlama> type, Level level) { super(type, level); }

    public TraderLlama(Level level) { this(EntityType.TRADER_LLAMA, level); }
}
