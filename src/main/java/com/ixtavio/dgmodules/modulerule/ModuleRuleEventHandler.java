/*
 * Keeps the server's module rule and recipe list in step with the rule stored in the overworld's
 * saved data. On server start, the stored rule is pushed into ModulePolicy, after a reset to
 * original for an old save, and recipes are filtered once a rule has been initialized. Each
 * joining player receives the rule, plus a prompt while no rule has been chosen. acceptRule
 * records the first chosen rule, applies it, and resends the rule and recipes to everyone online.
 */
package com.ixtavio.dgmodules.modulerule;

import com.ixtavio.dgmodules.network.S2CModuleRule;
import com.ixtavio.dgmodules.network.S2CModuleRulePrompt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ModuleRuleEventHandler {

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.overworld();
        ModuleRuleSavedData data = ModuleRuleSavedData.get(overworld);

        // 旧存档：重置为原创
        if (data.isOldSave(overworld.getGameTime())) {
            data.resetToOriginal();
        }

        ModuleRule rule = data.getRule();
        // ModulePolicy must hold the rule before filterRecipes runs, because filtering asks
        // ModulePolicy.isAllowed for each recipe result.
        ModulePolicy.setRule(rule);

        // 初始化后重新过滤配方
        if (data.isInitialized()) {
            filterRecipes(server);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 同步当前规则到客户端
            PacketDistributor.sendToPlayer(player, new S2CModuleRule(ModulePolicy.getRule()));
            // 未初始化则发送弹窗
            ModuleRuleSavedData data = ModuleRuleSavedData.get(
                    player.serverLevel().getServer().overworld());
            if (!data.isInitialized()) {
                PacketDistributor.sendToPlayer(player, new S2CModuleRulePrompt());
            }
        }
    }

    public static void acceptRule(ServerPlayer player, ModuleRule rule) {
        MinecraftServer server = player.serverLevel().getServer();
        ModuleRuleSavedData data = ModuleRuleSavedData.get(server.overworld());
        // Only the first accepted rule takes effect; once the saved data is initialized, later
        // calls return without changing anything.
        if (data.isInitialized()) return;

        ModuleRule actual = rule != null ? rule : ModuleRule.ORIGINAL_DEFAULT;
        data.setRule(actual);
        data.setInitialized(true);
        applyRule(server, actual);

        // 预打包配方包并广播
        ClientboundUpdateRecipesPacket packet =
                new ClientboundUpdateRecipesPacket(server.getRecipeManager().getRecipes());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, new S2CModuleRule(actual));
            p.connection.send(packet);
        }
    }

    /**
     * Sets the policy and refilters recipes, but neither saves the rule nor sends anything to
     * clients; acceptRule does those itself.
     */
    public static void applyRule(MinecraftServer server, ModuleRule rule) {
        ModulePolicy.setRule(rule);
        filterRecipes(server);
    }

    private static void filterRecipes(MinecraftServer server) {
        RegistryAccess.Frozen registryAccess = server.registryAccess();
        List<RecipeHolder<?>> filtered = new ArrayList<>();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            ItemStack result = holder.value().getResultItem(registryAccess);
            // Recipes with a null or empty result are kept, since there is no item to check;
            // otherwise a recipe stays only if its result item is allowed.
            if (result == null || result.isEmpty() || ModulePolicy.isAllowed(result.getItem())) {
                filtered.add(holder);
            }
        }
        server.getRecipeManager().replaceRecipes(filtered);
    }

    private ModuleRuleEventHandler() {}
}
