/*
 * Runs one scripted execution slash from start to finish and prints what it did. main loads the
 * mod, starts a server with one player, installs the Execution module on a chaotic sword, fills
 * the sword's OP and spawns three mobs. It mirrors the mobs to a connected client and lets uses
 * recover. It then holds the use key and lets go, ticking the server, then the client, then a
 * render frame at each step, so the client's own input handling drives the charge. Last, it prints
 * the mobs' state, uses and OP left, sounds, packets, the target-rules row buttons and the mixins
 * merged into each listed class.
 */
package com.ixtavio.dgmodules.example;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.ConfigurableItemGui;
import com.brandon3055.draconicevolution.init.DEContent;
import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;

import codechicken.lib.gui.modular.elements.GuiButton;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import standin.agent.MixinAgent;
import standin.host.ModLoader;
import standin.host.Network;
import standin.host.StandInClient;
import standin.host.StandInServer;

/**
 * Does the host's part: boots the mod in the stand-in host, gives a player a chaotic sword with the
 * Execution module and OP, holds and lets go of the use key through the mod's own client input, and
 * prints what the slash did.
 */
public final class ExecutionExample {
    public static void main(String[] args) {
        ModLoader.load();
        StandInServer host = StandInServer.start();
        ServerLevel level = host.overworld();
        ServerPlayer player = host.join("Alex");

        ItemStack sword = new ItemStack(DEContent.SWORD_CHAOTIC.get());
        // The host is closed when this block ends, before OP is added and before the sword goes
        // into the hand.
        try (ModuleHost modules = DECapabilities.getHost(sword)) {
            modules.installModule(ModContent.EXECUTION_MODULE.get());
        }
        // OP is written straight into the sword's storage, not charged over time.
        DECapabilities.getOpStorage(sword).modifyEnergyStored(2_000_000_000L);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);

        // Two zombies and a pig are spawned close together about two blocks along z, up to 0.8 to
        // either side in x.
        List<LivingEntity> mobs = List.of(
                host.spawn(EntityType.ZOMBIE, 0.0, 0.0, 2.0),
                host.spawn(EntityType.ZOMBIE, 0.8, 0.0, 2.5),
                host.spawn(EntityType.PIG, -0.8, 0.0, 2.2));
        StandInClient client = StandInClient.connect(player);
        // Each mob is mirrored so the client holds its own copy of it.
        mobs.forEach(client::mirror);
        // Uses recover one per 200 ticks while the sword is held.
        host.tick(600);
        // One client tick after the wait lets the client take in the server's state before the key
        // goes down.
        client.tick();

        // The key stays down for 25 steps. Letting go slashes only if the client's charge has
        // counted at least the charge time by then; otherwise the charge is cancelled.
        client.holdUse(true);
        // The order in each step is fixed: server tick, client tick, then a frame at partial tick
        // 0.5.
        for (int i = 0; i < 25; i++) {
            host.tick();
            client.tick();
            client.renderFrame(0.5F);
        }
        client.holdUse(false);
        // 30 more steps after the release let the slash finish, with its packets, sounds and
        // deaths, before anything is read.
        for (int i = 0; i < 30; i++) {
            host.tick();
            client.tick();
            client.renderFrame(0.5F);
        }

        for (LivingEntity mob : mobs) {
            // A mob with no kill credit prints "nobody" in place of a player id.
            System.out.printf("%s #%d: %s, health %.1f, kill credited to %s%n", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()),
                    mob.getId(), mob.isAlive() ? "alive" : "dead", mob.getHealth(),
                    mob.killCredit == null ? "nobody" : "player #" + mob.killCredit.getId());
        }
        // The stack is read from the player's hand again, and the uses and OP left are taken from
        // it.
        ItemStack held = player.getMainHandItem();
        try (ModuleHost modules = DECapabilities.getHost(held)) {
            // Each Execution module entity on the host prints its slash state's uses; the cast
            // relies on every entity of that type being an ExecutionModuleEntity.
            modules.getEntitiesByType(ExecutionModuleType.INSTANCE).map(ExecutionModuleEntity.class::cast)
                    .forEach(entity -> System.out.println("uses left: " + entity.getSlashState().uses()));
        }
        System.out.println("OP left: " + DECapabilities.getOpStorage(held).getOPStored());
        level.playedSounds.forEach(sound -> System.out.println("sound: " + sound.sound().getLocation()));
        Network.sent().forEach(sent -> System.out.println("packet " + sent.direction() + ": " + sent.payload()));

        // DE's item config screen on the client's sword: the target-rules row is the mod's own.
        ConfigurableItemMenu.open(player, 1);
        // The menu is opened with id 1 for both the server player and the client player, and the
        // GUI is built on the client's menu and the client's held sword.
        ConfigurableItemGui config = ConfigurableItemGui.open(ConfigurableItemMenu.open(client.player(), 1), client.player().getMainHandItem());
        // Only the GuiButton descendants of the target-rules property are printed, by their label
        // text.
        config.findProperty(ExecutionModuleEntity.TARGET_CONFIG_PROPERTY).descendants().filter(GuiButton.class::isInstance)
                .forEach(button -> System.out.println("target rules row button: " + ((GuiButton) button).getLabel().getText().getString()));
        // Classes that have no merged members are not printed.
        for (String target : MixinAgent.MIXED) {
            List<String> mixins = appliedMixins(target);
            if (!mixins.isEmpty()) {
                System.out.println("mixins applied to " + target + ": " + mixins);
            }
        }
        host.stop();
    }

    /** The mixins whose members were merged into the class, read from Mixin's merge markers. */
    private static List<String> appliedMixins(String target) {
        try {
            // Each declared method's MixinMerged annotation gives a mixin name. Methods without
            // one map to null and are dropped, and distinct keeps one entry per mixin in the order
            // first seen.
            return Arrays.stream(Class.forName(target).getDeclaredMethods()).map(method -> method.getAnnotation(MixinMerged.class))
                    .filter(Objects::nonNull).map(MixinMerged::mixin).distinct().toList();
        } catch (ClassNotFoundException e) {
            // A listed class that cannot be loaded ends the run.
            throw new IllegalStateException(e);
        }
    }
}
