/*
 * Finds the shield dome core, if any, whose radius covers a given player.
 */
package com.ixtavio.dgmodules.logic;

import com.ixtavio.dgmodules.entity.DraconicShieldDomeCoreEntity;

import net.minecraft.world.entity.player.Player;

public final class DraconicShieldDomeEvents {
    private DraconicShieldDomeEvents() {}

    /** The live dome core in the player's level whose radius holds the player, else null. */
    public static DraconicShieldDomeCoreEntity findDomeContainingPlayer(Player player) {
        // The search box is the player's box grown by MAX_RADIUS, the largest radius contains
        // allows, so any core that could hold the player lies inside it. The first live core whose
        // contains check passes is returned.
        for (var entity : player.level().getEntities(player, player.getBoundingBox().inflate(DraconicShieldDomeCoreEntity.MAX_RADIUS),
                candidate -> candidate instanceof DraconicShieldDomeCoreEntity)) {
            if (entity instanceof DraconicShieldDomeCoreEntity dome && dome.isAlive() && dome.contains(player)) {
                return dome;
            }
        }
        return null;
    }
}
