package com.ixtavio.dgmodules.logic;

import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side glue between damage/tracking/lifecycle events and the
 * execution module logic.
 */
@EventBusSubscriber(modid = "dgmodules", bus = EventBusSubscriber.Bus.GAME)
public final class ExecutionModuleEvents {

    private static final float EXECUTION_HEALTH_THRESHOLD = 0.20f;

    private ExecutionModuleEvents() {}

    /**
     * An active slash kills the hit target, while a weapon carrying the execution
     * module kills on any direct player attack once the target is already at/below
     * 20% max health.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        // Client copies of the event and non-positive damage are left untouched.
        if (target.level().isClientSide() || event.getNewDamage() <= 0f) return;

        // The active-slash branch has no health threshold and only checks the source entity, so
        // indirect damage from that attacker also kills.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && ExecutionSlashLogic.isActiveHit(attacker, target)) {
            // Damage covers health plus absorption so the blow is lethal.
            event.setNewDamage(Math.nextUp(target.getHealth() + target.getAbsorptionAmount()));
            return;
        }

        // Passive commit: require the damage to resolve directly from the
        // player's weapon; indirect sources remain normal damage.
        if (event.getSource().getEntity() != event.getSource().getDirectEntity()) return;
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker) || attacker == target) return;

        // Example: max health 20 gives a threshold of 4.0, so health 4.0 qualifies and 4.01 does
        // not. The max-health check avoids a zero threshold.
        float maxHealth = target.getMaxHealth();
        // Absorption is extra quota on top of the 20% threshold, not part of it.
        if (maxHealth <= 0f || target.getHealth() > maxHealth * EXECUTION_HEALTH_THRESHOLD) return;

        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.isEmpty() || !hasExecutionModule(weapon)) return;

        // nextUp makes the damage strictly greater than health plus absorption, e.g. 3 + 2 becomes
        // just over 5.
        float lethalDamage = Math.nextUp(target.getHealth() + target.getAbsorptionAmount());
        // Never lower damage that is already lethal.
        if (event.getNewDamage() < lethalDamage) event.setNewDamage(lethalDamage);
    }

    /**
     * Sends the owner's charge state to an observer that starts tracking them.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer owner
                && event.getEntity() instanceof ServerPlayer observer) {
            ExecutionSlashLogic.syncChargeTo(observer, owner);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick, after the tick completes.
        ExecutionDeathLogic.tickFollowups(event.getServer());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only server levels hold follow-ups, so client levels are ignored.
        if (event.getLevel() instanceof ServerLevel level)
            ExecutionDeathLogic.clearFollowups(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ExecutionDeathLogic.clearFollowups(event.getServer());
    }

    /** Confirms the execution's own scoped death, even if another handler only cancelled it. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onExecutionDeath(LivingDeathEvent event) {
        if (!ExecutionDeathLogic.isScopedExecutionDeath(event.getEntity(), event.getSource())) return;
        // A target another handler already revived above zero health is left as that handler left it.
        if (event.getEntity().getHealth() > 0.0F) return;
        event.setCanceled(false);
        ExecutionDeathLogic.recordDeathCredit(event.getEntity(), event.getSource());
        ExecutionDeathLogic.confirmDeath(event.getEntity(), event.getSource());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) ExecutionSlashLogic.tick(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ExecutionSlashLogic.onPlayerLoggedOut(player);
    }

    private static boolean hasExecutionModule(ItemStack weapon) {
        // The host is closed after the lookup. Java skips close when the resource is null.
        try (ModuleHost host = DECapabilities.getHost(weapon)) {
            return host != null
                    && host.getEntitiesByType(ExecutionModuleType.INSTANCE).findAny().isPresent();
        }
    }
}
