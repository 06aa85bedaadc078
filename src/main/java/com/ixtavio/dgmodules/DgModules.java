/*
 * Mod entry point: hands all of ModContent's deferred registers and its attribute listener to the
 * mod bus, adds the network registration listener, and registers the module-rule handler's static
 * listeners on the game bus.
 */
package com.ixtavio.dgmodules;

import com.ixtavio.dgmodules.modulerule.ModuleRuleEventHandler;
import com.ixtavio.dgmodules.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(ModContent.MODID)
public final class DgModules {
    public DgModules(IEventBus modBus) {
        ModContent.register(modBus);
        modBus.addListener(NetworkHandler::register);
        NeoForge.EVENT_BUS.register(ModuleRuleEventHandler.class);
    }
}
