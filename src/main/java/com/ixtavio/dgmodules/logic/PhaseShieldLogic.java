package com.ixtavio.dgmodules.logic;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.ixtavio.dgmodules.ModContent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

public final class PhaseShieldLogic {
    private PhaseShieldLogic() {}

    /** True while the phase_shield module is installed in the host of the worn chest item. */
    public static boolean isActive(ServerPlayer player) {
        try (ModuleHost host = DECapabilities.getHost(player.getItemBySlot(EquipmentSlot.CHEST))) {
            return host != null && host.getEntitiesByType(ModContent.PHASE_SHIELD_TYPE).findAny().isPresent();
        }
    }
}
