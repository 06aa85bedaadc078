/*
 * Checks the mod's bootstrap on a freshly reset test server. The mod instance must be loaded, each
 * registered object must be the exact one found in the game's registries under the mod's id, and a
 * player joining must receive the module rule from the login handler.
 */
package com.ixtavio.dgmodules;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brandon3055.draconicevolution.init.DEModules;
import com.ixtavio.dgmodules.network.S2CModuleRule;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.ModLoader;
import standin.host.Network;

class DgModulesTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ModContent.MODID, path);
    }

    @Test
    void modRegistersContentPayloadsAndHandlers() {
        // Calling reset() also runs TestHost's static initialisation, which starts the shared
        // server with the mod loaded before any assertion runs.
        TestHost.reset();
        assertTrue(ModLoader.mods().stream().anyMatch(DgModules.class::isInstance));
        // assertSame proves that each registered holder resolves to the exact instance in the
        // registry under the mod's id, not to an equal copy.
        assertSame(ModContent.EXECUTION_ITEM.get(), BuiltInRegistries.ITEM.get(id("execution")));
        assertSame(ModContent.EXECUTION_MODULE.get(), DEModules.MODULE_REGISTRY.get(id("execution")));
        assertSame(ModContent.EXECUTION_TARGET_RULES.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("execution_target_rules")));
        assertSame(ModContent.EXECUTION_SLASH_HIT.get(), BuiltInRegistries.SOUND_EVENT.get(id("execution_slash_hit")));
        assertSame(ModContent.DRACONIC_SHIELD_DOME_CORE.get(), BuiltInRegistries.ENTITY_TYPE.get(id("draconic_shield_dome_core")));
        // The game-bus handler the mod class registers answers a login through a registered payload.
        ServerPlayer newcomer = TestHost.SERVER.join("Newcomer");
        // reset() cleared the payload history, so an S2CModuleRule addressed to this newcomer can
        // only have come from this join.
        assertTrue(Network.sent().stream().anyMatch(sent -> sent.player() == newcomer && sent.payload() instanceof S2CModuleRule));
        // Leaving removes the extra player, so later tests on the shared server see only the test
        // player.
        TestHost.SERVER.leave(newcomer);
    }
}
