/*
 * Checks grievous wounds on the shared TestHost server. A hit from an item carrying the module, or
 * from an arrow that item flagged, wounds the target. Wounded health can fall but not rise, and
 * the wound lasts WOUND_DURATION_TICKS from the latest hit. A wounded player hit lethally is
 * death-locked, so it dies even when the death is cancelled, and respawning lifts the lock. setUp
 * installs the module on the player's main-hand item. The wounded-target helpers assert the wound
 * before returning. tearDown takes the listener off the global NeoForge bus and removes the victim
 * so nothing carries into the next test.
 */
package com.ixtavio.dgmodules.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.mixin.accessor.LivingEntityHealthAccessor;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrievousWoundsTest {
    private ServerPlayer player;
    private ServerPlayer victim;
    /**
     * The one consumer added through listen, kept so tearDown can unregister it; a later listen
     * call overwrites the field.
     */
    private Consumer<? extends Event> listener;

    @BeforeEach
    void setUp() {
        player = TestHost.reset();
        withWounds(player.getMainHandItem());
    }

    @AfterEach
    void tearDown() {
        if (listener != null) NeoForge.EVENT_BUS.unregister(listener);
        if (victim != null) TestHost.SERVER.leave(victim);
    }

    private static ItemStack withWounds(ItemStack stack) {
        // Closing the host at the end of the try block writes the installed module back, so the
        // caller's stack itself is changed; installModule gives null when the module cannot go in,
        // which fails the test here.
        try (ModuleHost host = DECapabilities.getHost(stack)) {
            assertNotNull(host.installModule(ModContent.GRIEVOUS_WOUNDS_MODULE.get()));
        }
        return stack;
    }

    private Zombie woundedZombie() {
        Zombie zombie = TestHost.spawn(EntityType.ZOMBIE, 1.0, 0.0);
        // Zombies start at 20 health, so this 4-point player attack leaves the 16 that the first
        // test checks.
        zombie.hurt(zombie.damageSources().playerAttack(player), 4.0F);
        assertTrue(GrievousWoundsLogic.isActive(zombie));
        return zombie;
    }

    private ServerPlayer woundedVictim() {
        victim = TestHost.SERVER.join("Victim");
        // Cleared so the player's spawn invulnerability after joining does not swallow the
        // wounding hit.
        victim.spawnInvulnerableTime = 0;
        victim.hurt(victim.damageSources().playerAttack(player), 4.0F);
        assertTrue(GrievousWoundsLogic.isActive(victim));
        return victim;
    }

    private <T extends Event> void listen(EventPriority priority, Class<T> type, Consumer<T> consumer) {
        listener = consumer;
        NeoForge.EVENT_BUS.addListener(priority, type, consumer);
    }

    @Test
    void meleeHitWoundsAndHealthCannotRise() {
        Zombie zombie = woundedZombie();
        assertEquals(16.0F, zombie.getHealth());
        zombie.heal(4.0F);
        zombie.setHealth(18.0F);
        // Writes the synched health entry directly through the accessor, skipping heal and
        // setHealth; the next assertion shows even this write is held at 16.
        zombie.getEntityData().set(LivingEntityHealthAccessor.dgmodules$getHealthDataAccessor(), 19.0F);
        assertEquals(16.0F, zombie.getHealth());
        zombie.setHealth(10.0F);
        assertEquals(10.0F, zombie.getHealth());
    }

    @Test
    void flaggedArrowWoundsAfterTheShooterSwitchedItems() {
        player.setItemSlot(EquipmentSlot.MAINHAND, withWounds(new ItemStack(DEContent.BOW_CHAOTIC.get())));
        Arrow arrow = new Arrow(player.level(), player, ItemStack.EMPTY, player.getMainHandItem());
        assertTrue(player.level().addFreshEntity(arrow));
        assertTrue(arrow.getPersistentData().getBoolean("dg_grievous_wounds"));
        // With the hand emptied, the wound can only come from the flag the arrow got when it was
        // spawned, not from what the shooter now holds.
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        Zombie zombie = TestHost.spawn(EntityType.ZOMBIE, 1.0, 0.0);
        zombie.hurt(zombie.damageSources().arrow(arrow, player), 3.0F);
        assertTrue(GrievousWoundsLogic.isActive(zombie));
    }

    @Test
    void woundedPlayerDiesDespiteACancelAndRespawnLiftsTheLock() {
        ServerPlayer target = woundedVictim();
        // Every death event is cancelled, yet the assertions below show the wounded target still
        // dies with the player credited for the kill.
        listen(EventPriority.NORMAL, LivingDeathEvent.class, e -> e.setCanceled(true));
        target.hurt(target.damageSources().playerAttack(player), 100.0F);
        assertTrue(target.dead);
        assertSame(player, target.killCredit);
        assertTrue(GrievousWoundsLogic.isDeathLocked(target));
        // respawn returns a new player object; storing it in victim makes tearDown remove that
        // one.
        victim = TestHost.SERVER.respawn(target);
        assertFalse(GrievousWoundsLogic.isDeathLocked(victim));
        assertFalse(GrievousWoundsLogic.isActive(victim));
    }

    @Test
    void woundsEndAfterTheirTimeAndHealingWorksAgain() {
        Zombie zombie = woundedZombie();
        // One tick short of the duration the wound is still on, and the next tick ends it; healing
        // 2 then takes 16 to 18.
        TestHost.SERVER.tick(GrievousWoundsLogic.WOUND_DURATION_TICKS - 1);
        assertTrue(GrievousWoundsLogic.isActive(zombie));
        TestHost.SERVER.tick();
        assertFalse(GrievousWoundsLogic.isActive(zombie));
        zombie.heal(2.0F);
        assertEquals(18.0F, zombie.getHealth());
    }

    @Test
    void anotherHitRestartsTheTime() {
        Zombie zombie = woundedZombie();
        // The second hit comes 150 ticks in and restarts the count: 150 ticks after it the wound
        // is still on, and 200 ticks after it the wound is gone, though by then 300 ticks have
        // passed since the first hit.
        TestHost.SERVER.tick(150);
        zombie.hurt(zombie.damageSources().playerAttack(player), 1.0F);
        TestHost.SERVER.tick(150);
        assertTrue(GrievousWoundsLogic.isActive(zombie));
        TestHost.SERVER.tick(50);
        assertFalse(GrievousWoundsLogic.isActive(zombie));
    }

    /** Health 4 and absorption 2 against 6 damage locks at HIGH, though a later handler lowers the hit; zero health then ends in death. */
    @Test
    void lethalDamageLocksAtHighPriority() {
        ServerPlayer target = woundedVictim();
        target.setHealth(4.0F);
        target.setAbsorptionAmount(2.0F);
        listen(EventPriority.NORMAL, LivingDamageEvent.Pre.class, e -> e.setNewDamage(1.0F));
        target.hurt(target.damageSources().playerAttack(player), 6.0F);
        assertTrue(target.isAlive());
        assertTrue(GrievousWoundsLogic.isDeathLocked(target));
        target.setHealth(0.0F);
        // Zero health alone does not set dead here; the death comes on the next server tick.
        assertFalse(target.dead);
        TestHost.SERVER.tick();
        assertTrue(target.dead);
    }

    @Test
    void executionDeathsAreLeftToTheExecution() {
        ServerPlayer target = woundedVictim();
        // A confirmed execution kills the wounded target without leaving the death lock set.
        assertEquals(ExecutionDeathLogic.Result.CONFIRMED, ExecutionDeathLogic.execute(player, target));
        assertTrue(target.dead);
        assertFalse(GrievousWoundsLogic.isDeathLocked(target));
    }
}
