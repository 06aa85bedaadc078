package com.ixtavio.dgmodules;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionSlashState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import standin.host.Network;
import standin.host.StandInClient;
import standin.host.StandInServer;

/**
 * One stand-in server per test JVM (the mod loaded once, mixins applied by the agent) with the
 * player "Tester" at 0,0,0 looking along +Z, linked to the in-process network without a client
 * (clientbound payloads are only recorded). Call reset() before each test.
 */
public final class TestHost {
    public static final StandInServer SERVER = StandInServer.start();
    public static final ServerPlayer PLAYER = SERVER.join("Tester");

    private TestHost() {}

    /** Removes every other entity, clears sent payloads and gives the player a fresh sword (3 uses, 3e9 OP). */
    public static ServerPlayer reset() {
        SERVER.overworld().getAllEntities().stream().filter(e -> !(e instanceof ServerPlayer)).toList().forEach(Entity::discard);
        Network.connect(PLAYER, null);
        PLAYER.moveTo(0.0, 0.0, 0.0, 0.0F, 0.0F);
        PLAYER.setGameMode(GameType.SURVIVAL);
        PLAYER.setHealth(PLAYER.getMaxHealth());
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, sword(3, 3_000_000_000L));
        PLAYER.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        SERVER.tick();
        Network.clearSent();
        return PLAYER;
    }

    /** reset() plus the stand-in client mirroring the player, linked to the network, first person, one tick with keys up. */
    public static StandInClient client() {
        reset();
        StandInClient client = StandInClient.connect(PLAYER);
        client.holdUse(false);
        client.sneak(false);
        client.minecraft().options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
        client.tick();
        return client;
    }

    /** A chaotic sword holding the execution module with the given ready uses, and the given OP. */
    public static ItemStack sword(int uses, long op) {
        ItemStack sword = new ItemStack(DEContent.SWORD_CHAOTIC.get());
        ItemStack moduleItem = new ItemStack(ModContent.EXECUTION_ITEM.get());
        moduleItem.set(ModContent.EXECUTION_SLASH_STATE.get(), new ExecutionSlashState(uses, 0, 0, Long.MIN_VALUE));
        try (ModuleHost host = DECapabilities.getHost(sword)) {
            host.installModule(ModContent.EXECUTION_MODULE.get()).loadEntityFromStack(moduleItem, null);
        }
        DECapabilities.getOpStorage(sword).setEnergy(op);
        return sword;
    }

    /** The execution module entity on the player's sword (a copy: write changes back with the host). */
    public static ExecutionModuleEntity module(ItemStack sword) {
        try (ModuleHost host = DECapabilities.getHost(sword)) {
            return (ExecutionModuleEntity) host.getEntitiesByType(com.ixtavio.dgmodules.modules.ExecutionModuleType.INSTANCE).findFirst().orElseThrow();
        }
    }

    /** Spawns an entity forward (+Z) and sideways (+X) of the player's feet. */
    public static <T extends Entity> T spawn(EntityType<T> type, double forward, double sideways) {
        return SERVER.spawn(type, PLAYER.getX() + sideways, PLAYER.getY(), PLAYER.getZ() + forward);
    }
}
