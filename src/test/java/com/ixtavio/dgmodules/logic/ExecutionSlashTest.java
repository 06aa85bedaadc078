/*
 * Exercises the Execution slash on the server through its packets and its death logic. The client
 * sends C2SExecutionCharge START and RELEASE with a charge id and aim. The server answers each
 * stage with an S2CExecutionAnimation, cancelling it when the charge is ineligible, stale, too
 * short or badly aimed, and sends an S2CExecutionCutEffect for each target it cuts.
 * ExecutionDeathLogic.execute decides each kill as CONFIRMED, REJECTED or STOPPED, and confirmed
 * mob kills lock their health for a short follow-up window. Each test starts from
 * TestHost.reset(), and assertions read the shared network log in send order, so the newest
 * animation packet gives the current stage.
 */
package com.ixtavio.dgmodules.logic;

import static com.ixtavio.dgmodules.TestHost.PLAYER;
import static com.ixtavio.dgmodules.TestHost.SERVER;
import static com.ixtavio.dgmodules.TestHost.spawn;
import static com.ixtavio.dgmodules.network.C2SExecutionCharge.Stage.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.entity.DraconicShieldDomeCoreEntity;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityHealthAccessor;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;
import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import com.ixtavio.dgmodules.network.NetworkHandler;
import com.ixtavio.dgmodules.network.S2CExecutionAnimation;
import com.ixtavio.dgmodules.network.S2CExecutionCutEffect;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Network;
import standin.host.StandInServer;

/** The kill, slash, follow-ups and guard from their starts on the stand-in host, then the rules the slash and the kill rest on. */
class ExecutionSlashTest {
    @BeforeEach
    void reset() {
        TestHost.reset();
    }

    /**
     * Yaw and pitch are in degrees; START and RELEASE packets carrying the same id belong to one
     * charge.
     */
    private static void send(int id, C2SExecutionCharge.Stage stage, float yaw, float pitch) {
        NetworkHandler.sendToServer(new C2SExecutionCharge(id, stage, yaw, pitch));
    }

    /** START, 20 ticks of charge, RELEASE, all aimed along the player's look. */
    private static void slash() {
        send(7, START, PLAYER.getYRot(), PLAYER.getXRot());
        // 20 ticks meets the minimum charge; the stale-id test shows a release after 10 ticks is
        // cancelled.
        SERVER.tick(20);
        send(7, RELEASE, PLAYER.getYRot(), PLAYER.getXRot());
    }

    /**
     * Filters every logged payload, in either direction, by class, keeping send order.
     */
    private static <T> List<T> sent(Class<T> type) {
        return Network.sent().stream().map(Network.Sent::payload).filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Throws if no animation packet has been sent, since getLast on an empty list fails.
     */
    private static C2SExecutionCharge.Stage lastStage() {
        return sent(S2CExecutionAnimation.class).getLast().stage();
    }

    /**
     * Opens the held sword's module host in try-with-resources and applies the rules to every
     * installed Execution module.
     */
    private static void setRules(ExecutionTargetRules rules) {
        try (ModuleHost host = DECapabilities.getHost(PLAYER.getMainHandItem())) {
            host.getEntitiesByType(ExecutionModuleType.INSTANCE).map(ExecutionModuleEntity.class::cast).forEach(m -> m.setTargetRules(rules));
        }
    }

    private static ServerPlayer victim(String name, double forward) {
        ServerPlayer victim = SERVER.join(name);
        victim.moveTo(0, 0, forward, 180, 0);
        // Clearing spawn invulnerability is needed because a victim with spawnInvulnerableTime 20
        // is REJECTED by execute.
        victim.spawnInvulnerableTime = 0;
        return victim;
    }

    @Test
    void directHitKillsAtTwentyPercent() {
        Zombie low = spawn(EntityType.ZOMBIE, 2, 0);
        Zombie above = spawn(EntityType.ZOMBIE, 2, 1);
        // With a max of 20, low sits at exactly 4 and above at 4.5; a 1-point player hit kills low
        // but leaves above at 3.5, so the kill threshold includes the 20% mark.
        low.setHealth(low.getMaxHealth() * 0.2F);
        above.setHealth(low.getMaxHealth() * 0.2F + 0.5F);
        low.hurt(PLAYER.damageSources().playerAttack(PLAYER), 1);
        above.hurt(PLAYER.damageSources().playerAttack(PLAYER), 1);
        assertTrue(low.isDeadOrDying());
        assertEquals(low.getMaxHealth() * 0.2F - 0.5F, above.getHealth(), 1e-4);
    }

    @Test
    void releaseKillsAllowedTargetsWithCreditCutAndSound() {
        // The HOSTILE-only mask lets the zombies be cut but not the pig.
        setRules(new ExecutionTargetRules(ExecutionTargetRules.Category.HOSTILE.mask, Map.of()));
        Zombie a = spawn(EntityType.ZOMBIE, 2, -0.4), b = spawn(EntityType.ZOMBIE, 2.3, 0.5);
        LivingEntity pig = spawn(EntityType.PIG, 1.5, 0);
        slash();
        for (Zombie zombie : List.of(a, b)) {
            assertTrue(zombie.isDeadOrDying());
            assertSame(PLAYER, zombie.killCredit);
        }
        assertTrue(pig.isAlive());
        assertEquals(2, TestHost.module(PLAYER.getMainHandItem()).getSlashState().uses());
        assertEquals(2_000_000_000L, DECapabilities.getOpStorage(PLAYER.getMainHandItem()).getOPStored());
        assertEquals(List.of(START, RELEASE), sent(S2CExecutionAnimation.class).stream().map(S2CExecutionAnimation::stage).toList());
        // Cut effects are sent once per killed zombie, a before b.
        assertEquals(List.of(a.getId(), b.getId()), sent(S2CExecutionCutEffect.class).stream().map(S2CExecutionCutEffect::entityId).toList());
        assertSame(ModContent.EXECUTION_SLASH_HIT.get(), PLAYER.level().playedSounds.getLast().sound());
    }

    @Test
    void startIsCancelledForEachIneligibleCase() {
        // Case 0 only aims wrong; case 1 holds a plain chaotic sword, case 2 a TestHost sword
        // holding 999,999,999 OP, and case 3 wears a chaotic chestpiece fitted with the phase
        // shield module.
        List<Consumer<ServerPlayer>> setups = List.of(
                p -> {}, // bad aim: yaw 90 looks along -X while the player looks along +Z
                p -> p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(DEContent.SWORD_CHAOTIC.get())),
                p -> p.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(3, 999_999_999L)),
                p -> {
                    ItemStack chest = new ItemStack(DEContent.CHESTPIECE_CHAOTIC.get());
                    try (ModuleHost host = DECapabilities.getHost(chest)) {
                        host.installModule(ModContent.PHASE_SHIELD_MODULE.get());
                    }
                    p.setItemSlot(EquipmentSlot.CHEST, chest);
                });
        for (int i = 0; i < setups.size(); i++) {
            // Resetting before each case keeps one setup's gear from causing another case's
            // cancel.
            TestHost.reset();
            setups.get(i).accept(PLAYER);
            send(i, START, i == 0 ? 90 : 0, 0);
            assertEquals(CANCEL, lastStage(), "case " + i);
        }
        // Control case: after a reset, START at yaw 0 succeeds, so each cancel above came from its
        // setup.
        TestHost.reset();
        send(9, START, 0, 0);
        assertEquals(START, lastStage());
    }

    @Test
    void swordSwapAndLogoutEndThePendingCharge() {
        send(1, START, 0, 0);
        // Replacing the held sword mid-charge is caught on the next server tick and sent as
        // CANCEL.
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(3, 3_000_000_000L));
        SERVER.tick();
        assertEquals(CANCEL, lastStage());
        ServerPlayer other = SERVER.join("Leaver");
        other.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(3, 3_000_000_000L));
        // After connecting, the next START is answered for this player, as the final player-id
        // check shows, and its logout must cancel it.
        Network.connect(other, null);
        send(2, START, 0, 0);
        assertEquals(START, lastStage());
        SERVER.leave(other);
        assertEquals(CANCEL, lastStage());
        assertEquals(other.getId(), sent(S2CExecutionAnimation.class).getLast().playerId());
    }

    @Test
    void playerKillIsConfirmedAndMobFollowupRefusesHealthWrites() {
        ServerPlayer victim = victim("Victim", 2);
        Zombie zombie = spawn(EntityType.ZOMBIE, 2, 0.8);
        try {
            slash();
            assertTrue(ExecutionDeathLogic.isConfirmedExecution(victim));
            assertSame(PLAYER, victim.killCredit);
            assertTrue(zombie.isDeadOrDying());
            // During the follow-up window, both setHealth and a raw write to the synced health
            // data leave the killed zombie at 0.
            zombie.setHealth(10);
            zombie.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), 10F);
            assertEquals(0F, zombie.getHealth());
            // After two ticks the lock has lifted and setHealth works again.
            SERVER.tick(2);
            zombie.setHealth(10);
            assertEquals(10F, zombie.getHealth());
        } finally {
            SERVER.leave(victim);
        }
    }

    @Test
    void playerRevivedByAnotherDeathHandlerStaysAliveWithoutCut() {
        ServerPlayer victim = victim("Revived", 2);
        // Cancels the victim's death and sets health to 1, standing in for any other mod's revive;
        // the slash must then record no execution death and send no cut.
        Consumer<LivingDeathEvent> revive = event -> {
            if (event.getEntity() == victim) {
                event.setCanceled(true);
                victim.setHealth(1);
            }
        };
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, revive);
        try {
            slash();
            assertEquals(1F, victim.getHealth());
            assertFalse(victim.dead);
            assertFalse(((ExecutionDeathLogic.PlayerState) victim).dgmodules$hasExecutionDeath());
            assertTrue(sent(S2CExecutionCutEffect.class).isEmpty());
        } finally {
            // Unregistered in finally so the revive cannot affect later tests.
            NeoForge.EVENT_BUS.unregister(revive);
            SERVER.leave(victim);
        }
    }

    @Test
    void newObserverGetsPendingCharge() {
        send(3, START, 0, 0);
        ServerPlayer observer = SERVER.join("Observer");
        try {
            // The last animation packet is the one sent to the joining observer, carrying the
            // pending charge's START stage and id 3.
            Network.Sent last = Network.sent().stream().filter(s -> s.payload() instanceof S2CExecutionAnimation).toList().getLast();
            assertSame(observer, last.player());
            assertEquals(START, ((S2CExecutionAnimation) last.payload()).stage());
            assertEquals(3, ((S2CExecutionAnimation) last.payload()).chargeId());
        } finally {
            SERVER.leave(observer);
        }
    }

    @Test
    void followupsClearedOnLevelUnloadAndServerStop() {
        // A separate server isolates follow-up locks from the shared host so unload and stop can
        // be observed on their own.
        StandInServer second = StandInServer.start();
        ServerPlayer attacker = second.join("Second");
        attacker.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(3, 3_000_000_000L));
        Zombie unloaded = second.spawn(EntityType.ZOMBIE, 0, 0, 2), stopped = second.spawn(EntityType.ZOMBIE, 0, 0, -2);
        assertEquals(ExecutionDeathLogic.Result.CONFIRMED, ExecutionDeathLogic.execute(attacker, unloaded));
        // Posting the level unload clears the lock on unloaded, so setHealth takes effect
        // immediately afterwards.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(second.overworld()));
        unloaded.setHealth(5);
        assertEquals(5F, unloaded.getHealth());
        assertEquals(ExecutionDeathLogic.Result.CONFIRMED, ExecutionDeathLogic.execute(attacker, stopped));
        stopped.setHealth(5);
        assertEquals(0F, stopped.getHealth());
        // Stopping the server clears the remaining lock on stopped.
        second.stop();
        stopped.setHealth(5);
        assertEquals(5F, stopped.getHealth());
    }

    @Test
    void guardHostOpIsDrained() {
        ItemStack chest = new ItemStack(DEContent.CHESTPIECE_CHAOTIC.get());
        // The chestpiece starts with 5,000,000 OP and must read 0 afterwards; the call with
        // ItemStack.EMPTY must simply return without throwing.
        DECapabilities.getOpStorage(chest).setEnergy(5_000_000L);
        ExecutionSlashLogic.clearGuardHostOp(PLAYER, chest);
        assertEquals(0L, DECapabilities.getOpStorage(chest).getOPStored());
        ExecutionSlashLogic.clearGuardHostOp(PLAYER, ItemStack.EMPTY);
    }

    @Test
    void smallBoxesNeedTheirCentreInTheConeLargeOnesAnyHitboxPoint() {
        // Mirrored positions: the spider's wide box reaches into the cone although its centre need
        // not, while the narrower zombie, whose centre is outside, survives.
        LivingEntity spider = spawn(EntityType.SPIDER, 1.0, 1.9);
        Zombie zombie = spawn(EntityType.ZOMBIE, 1.0, -1.9);
        slash();
        assertTrue(spider.isDeadOrDying());
        assertTrue(zombie.isAlive());
    }

    @Test
    void atMostTwelveTargetsNearestFirst() {
        List<Zombie> zombies = new ArrayList<>();
        // Forward distance grows 1.2 + 0.1·i, from 1.2 to 2.5, with sideways offsets cycling -0.3,
        // 0, 0.3; only the twelve nearest, i 0 to 11, are killed.
        for (int i = 0; i < 14; i++) zombies.add(spawn(EntityType.ZOMBIE, 1.2 + 0.1 * i, ((i % 3) - 1) * 0.3));
        slash();
        for (int i = 0; i < 14; i++) assertEquals(i >= 12, zombies.get(i).isAlive(), "zombie " + i);
    }

    @Test
    void protectedPlayersAreNotKilled() {
        ServerPlayer victim = victim("Target", 2);
        try {
            // Creative, spectator and spawn-invulnerable victims are REJECTED before any dome is
            // involved.
            victim.setGameMode(GameType.CREATIVE);
            assertEquals(ExecutionDeathLogic.Result.REJECTED, ExecutionDeathLogic.execute(PLAYER, victim));
            victim.setGameMode(GameType.SPECTATOR);
            assertEquals(ExecutionDeathLogic.Result.REJECTED, ExecutionDeathLogic.execute(PLAYER, victim));
            victim.setGameMode(GameType.SURVIVAL);
            victim.spawnInvulnerableTime = 20;
            assertEquals(ExecutionDeathLogic.Result.REJECTED, ExecutionDeathLogic.execute(PLAYER, victim));
            victim.spawnInvulnerableTime = 0;
            DraconicShieldDomeCoreEntity dome = spawn(ModContent.DRACONIC_SHIELD_DOME_CORE.get(), 6, 0);
            // With shield 1.5 the dome stops one execution and drops to 0.5, after which the next
            // attempt is CONFIRMED.
            dome.shield = 1.5F;
            assertEquals(ExecutionDeathLogic.Result.STOPPED, ExecutionDeathLogic.execute(PLAYER, victim));
            assertEquals(0.5F, dome.shield);
            assertTrue(victim.isAlive());
            assertEquals(ExecutionDeathLogic.Result.CONFIRMED, ExecutionDeathLogic.execute(PLAYER, victim));
        } finally {
            SERVER.leave(victim);
        }
    }

    @Test
    void dragonArmorStandAndDomeCoreTakeTheHurtPath() {
        EnderDragon dragon = spawn(EntityType.ENDER_DRAGON, 4, 0);
        ArmorStand stand = spawn(EntityType.ARMOR_STAND, 1.5, 0.6);
        DraconicShieldDomeCoreEntity core = spawn(ModContent.DRACONIC_SHIELD_DOME_CORE.get(), 2, -0.6);
        slash();
        assertTrue(dragon.isDeadOrDying());
        assertTrue(core.isDeadOrDying());
        assertTrue(stand.isAlive());
        // The armor stand survives but records a hit in the current tick, showing it took the hurt
        // path.
        assertEquals(SERVER.overworld().getGameTime(), stand.lastHit);
        // Sorted because only which entities were cut is asserted, not their order.
        assertEquals(List.of(dragon.getId(), core.getId()), sent(S2CExecutionCutEffect.class).stream().map(S2CExecutionCutEffect::entityId).sorted().toList());
    }

    @Test
    void staleChargeIdsAndEarlyReleaseAreHandled() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 2, 0);
        send(4, START, 0, 0);
        SERVER.tick(20);
        // A RELEASE with id 3 does not match the pending charge id 4, so it is ignored: the stage
        // stays START and the zombie lives.
        send(3, RELEASE, 0, 0);
        assertEquals(START, lastStage());
        assertTrue(zombie.isAlive());
        // Pitch 70 is more than 60 degrees off the look, so the matching release cancels instead
        // of slashing.
        send(4, RELEASE, 0, 70);
        assertEquals(CANCEL, lastStage(), "aim more than 60 degrees off the look");
        send(5, START, 0, 0);
        // Only 10 ticks of charge, under the 20 required, so the release cancels.
        SERVER.tick(10);
        send(5, RELEASE, 0, 0);
        assertEquals(CANCEL, lastStage(), "released before 20 ticks of charge");
        assertTrue(zombie.isAlive());
    }
}
