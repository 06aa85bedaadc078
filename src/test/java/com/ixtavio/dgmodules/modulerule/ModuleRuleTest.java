/*
 * Covers the per-world module rule from first login to restart. On a new world, a player with the
 * client linked gets the current rule and a prompt. Pressing a tier button saves that tier in
 * ModuleRuleSavedData and sets the global ModulePolicy rule. It also drops the recipes the tier
 * does not allow while keeping other namespaces' recipes, and resends the rule and recipes to
 * every player. Later choices are ignored, and a restart reloads the saved tier. A world with
 * elapsed time but no saved rule file gets ORIGINAL_DEFAULT and no prompt. The last tests check
 * ModuleTierRegistry's tier order and that items of other mods pass ModulePolicy.
 */
package com.ixtavio.dgmodules.modulerule;

import static org.junit.jupiter.api.Assertions.*;

import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.client.ModuleRulePromptScreen;
import com.ixtavio.dgmodules.network.C2SModuleRuleChoice;
import com.ixtavio.dgmodules.network.S2CModuleRule;
import com.ixtavio.dgmodules.network.S2CModuleRulePrompt;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Network;
import standin.host.StandInClient;
import standin.host.StandInServer;

/** Each test runs its own worlds beside TestHost's; the rule is global, so it is put back after each. */
class ModuleRuleTest {
    private static final ResourceLocation EXECUTION_RECIPE = ResourceLocation.fromNamespaceAndPath("dgmodules", "execution");
    private static final ResourceLocation OTHER_RECIPE = ResourceLocation.fromNamespaceAndPath("othermod", "diamond_sword");
    /**
     * Every server a test starts, so tearDown can stop them all even when a test fails halfway.
     */
    private final List<StandInServer> worlds = new ArrayList<>();

    @AfterEach
    void tearDown() {
        worlds.forEach(StandInServer::stop);
        Network.disconnect();
        ModulePolicy.setRule(ModuleRule.ORIGINAL_DEFAULT);
    }

    private StandInServer start(StandInServer.Storage storage) {
        // Clearing the sent log first means sentTo sees only payloads from this start onward, so
        // checks on a restarted world ignore what the first run sent.
        Network.clearSent();
        StandInServer world = StandInServer.start(storage);
        worlds.add(world);
        return world;
    }

    /** A player who logs in with the stand-in client already linked, so login payloads reach it. */
    private static ServerPlayer joinWithClient(StandInServer world, String name) {
        ServerPlayer player = new ServerPlayer(world.server(), world.overworld(), new GameProfile(UUID.randomUUID(), name));
        StandInClient.connect(player);
        world.server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static List<Object> sentTo(ServerPlayer player) {
        // Matches players by identity and widens each payload to Object, so the result compares
        // directly with a List.of expected payloads.
        return Network.sent().stream().filter(s -> s.player() == player).map(s -> (Object) s.payload()).toList();
    }

    private static List<ResourceLocation> recipes(MinecraftServer server) {
        return server.getRecipeManager().getRecipes().stream().map(RecipeHolder::id).toList();
    }

    private static void choose(ModuleTier tier) {
        // Presses the prompt button at the tier's ordinal, which relies on the screen holding one
        // button per tier in ModuleTier order; with no prompt screen open, the lookup on the
        // screen fails.
        ModuleRulePromptScreen screen = (ModuleRulePromptScreen) Minecraft.getInstance().screen;
        ((Button) screen.renderables.get(tier.ordinal())).onPress();
    }

    /** A new world whose first player chose LIGHTWEIGHT, with a second player who did not. */
    private StandInServer lightweightWorld(StandInServer.Storage storage) {
        StandInServer world = start(storage);
        // Bob joins without the client link, so the screen that choose presses is the one sent to
        // Alice; Bob shows the result reaching a player who made no choice.
        world.join("Bob");
        joinWithClient(world, "Alice");
        choose(ModuleTier.LIGHTWEIGHT);
        return world;
    }

    @Test
    void newWorldFirstPlayerGetsTheRuleAndThePrompt() {
        ServerPlayer alice = joinWithClient(start(new StandInServer.Storage()), "Alice");
        // Exactly two payloads reach Alice, the rule first and the prompt second.
        assertEquals(List.of(new S2CModuleRule(ModuleRule.ORIGINAL_DEFAULT), new S2CModuleRulePrompt()), sentTo(alice));
        ModuleRulePromptScreen screen = assertInstanceOf(ModuleRulePromptScreen.class, Minecraft.getInstance().screen);
        // One renderable per tier, which choose depends on.
        assertEquals(ModuleTier.values().length, screen.renderables.size());
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        assertEquals(2 + ModuleTier.values().length, graphics.drawn.size());
    }

    @Test
    void choosingLightweightStoresFiltersAndTellsEveryone() {
        StandInServer world = lightweightWorld(new StandInServer.Storage());
        ModuleRuleSavedData data = ModuleRuleSavedData.get(world.overworld());
        assertTrue(data.isInitialized());
        assertEquals(ModuleTier.LIGHTWEIGHT, data.getRule().tier());
        assertNull(Minecraft.getInstance().screen);
        // At LIGHTWEIGHT the mod's execution recipe is filtered out, while another namespace's
        // recipe stays.
        assertFalse(recipes(world.server()).contains(EXECUTION_RECIPE));
        assertTrue(recipes(world.server()).contains(OTHER_RECIPE));
        for (ServerPlayer p : world.server().getPlayerList().getPlayers()) {
            assertTrue(sentTo(p).contains(new S2CModuleRule(new ModuleRule(ModuleTier.LIGHTWEIGHT))));
            // Each player's last packet is a recipe update listing the server's filtered recipes
            // in the same order.
            ClientboundUpdateRecipesPacket packet = (ClientboundUpdateRecipesPacket) p.connection.sentPackets.getLast();
            assertEquals(recipes(world.server()), packet.getRecipes().stream().map(RecipeHolder::id).toList());
        }
    }

    @Test
    void aSecondChoiceIsIgnored() {
        StandInServer world = lightweightWorld(new StandInServer.Storage());
        // A choice arriving after the rule is set changes neither the saved data nor the global
        // policy.
        Network.sendToServer(new C2SModuleRuleChoice(new ModuleRule(ModuleTier.BALANCED)));
        assertEquals(ModuleTier.LIGHTWEIGHT, ModuleRuleSavedData.get(world.overworld()).getRule().tier());
        assertEquals(ModuleTier.LIGHTWEIGHT, ModulePolicy.getRule().tier());
    }

    @Test
    void aRestartKeepsTheRuleAndFiltersAgain() {
        StandInServer first = lightweightWorld(new StandInServer.Storage());
        first.stop();
        // Reset before restarting, so the LIGHTWEIGHT read below must come from the saved data and
        // not from the first run's global state.
        ModulePolicy.setRule(ModuleRule.ORIGINAL_DEFAULT);
        StandInServer world = start(first.storage());
        assertEquals(ModuleTier.LIGHTWEIGHT, ModulePolicy.getRule().tier());
        assertFalse(recipes(world.server()).contains(EXECUTION_RECIPE));
        assertTrue(recipes(world.server()).contains(OTHER_RECIPE));
        // A player joining the restarted world, where the choice is already made, gets no prompt.
        assertFalse(sentTo(world.join("Carol")).contains(new S2CModuleRulePrompt()));
    }

    @Test
    void anOldWorldGetsOriginalWithoutAPrompt() {
        StandInServer first = start(new StandInServer.Storage());
        // Ticking gives the world elapsed game time; deleting the rule's saved file then leaves
        // time without a rule, and removeIf returning true proves the first run had written that
        // file.
        first.tick(100);
        first.stop();
        assertTrue(first.storage().files.keySet().removeIf(name -> name.endsWith("dgmodules_module_rule")));
        StandInServer world = start(first.storage());
        assertTrue(world.overworld().getGameTime() > 0);
        ModuleRuleSavedData data = ModuleRuleSavedData.get(world.overworld());
        assertTrue(data.isInitialized());
        assertEquals(ModuleRule.ORIGINAL_DEFAULT, data.getRule());
        assertTrue(recipes(world.server()).contains(EXECUTION_RECIPE));
        // Dave receives only the rule payload and no prompt.
        assertEquals(List.of(new S2CModuleRule(ModuleRule.ORIGINAL_DEFAULT)), sentTo(world.join("Dave")));
    }

    /** The new world's data is saved at once, so a restart before the choice is not taken for an old world. */
    @Test
    void aWorldRestartedBeforeAnyChoiceStillPrompts() {
        StandInServer first = start(new StandInServer.Storage());
        first.tick(100);
        first.stop();
        // Unlike the old-world test, the rule file survives here, so elapsed time alone does not
        // skip the prompt.
        assertTrue(sentTo(start(first.storage()).join("Erin")).contains(new S2CModuleRulePrompt()));
    }

    @Test
    void tiersWidenInOrder() {
        ResourceLocation lightweight = ResourceLocation.fromNamespaceAndPath("dgmodules", "satiety");
        ResourceLocation balanced = ResourceLocation.fromNamespaceAndPath("dgmodules", "frame_breaker");
        // satiety is allowed from LIGHTWEIGHT, frame_breaker from BALANCED and execution only at
        // ORIGINAL, matching the order LIGHTWEIGHT, BALANCED, ORIGINAL.
        assertTrue(ModuleTierRegistry.isAllowed(lightweight, ModuleTier.LIGHTWEIGHT));
        assertFalse(ModuleTierRegistry.isAllowed(balanced, ModuleTier.LIGHTWEIGHT));
        assertTrue(ModuleTierRegistry.isAllowed(balanced, ModuleTier.BALANCED));
        assertFalse(ModuleTierRegistry.isAllowed(EXECUTION_RECIPE, ModuleTier.BALANCED));
        assertTrue(ModuleTierRegistry.isAllowed(EXECUTION_RECIPE, ModuleTier.ORIGINAL));
    }

    @Test
    void unknownIdsCountAsOriginal() {
        ResourceLocation unknown = ResourceLocation.fromNamespaceAndPath("dgmodules", "not_a_module");
        // An id with no registered tier counts as ORIGINAL, so a lower tier rejects it.
        assertEquals(ModuleTier.ORIGINAL, ModuleTierRegistry.introducedAt(unknown));
        assertFalse(ModuleTierRegistry.isAllowed(unknown, ModuleTier.BALANCED));
    }

    @Test
    void itemsOfOtherModsAreAlwaysAllowed() {
        // Under LIGHTWEIGHT, vanilla and Draconic Evolution items pass and this mod's module item
        // is refused; tearDown puts the global rule back.
        ModulePolicy.setRule(new ModuleRule(ModuleTier.LIGHTWEIGHT));
        assertTrue(ModulePolicy.isAllowed(Items.DIAMOND_SWORD));
        assertTrue(ModulePolicy.isAllowed(DEContent.SWORD_CHAOTIC.get()));
        assertFalse(ModulePolicy.isAllowed(ModContent.GRIEVOUS_WOUNDS_ITEM.get()));
    }
}
