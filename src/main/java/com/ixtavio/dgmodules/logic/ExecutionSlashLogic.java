/*
 * Runs the server side of a charged sword slash that client charge packets drive. A START packet
 * stores a per-player Charge and broadcasts the windup, and a later RELEASE or CANCEL with the
 * same id ends it. A release counts only if the same stack is still held, the player is still
 * eligible, the aim is plausible and the module accepts the release. The slash then sweeps for up
 * to MAX_TARGETS nearby living targets, executes each one, and sends cut effects and a sound. The
 * CHARGES map is shared state: tick, logout and observer sync also read it and end charges.
 */
package com.ixtavio.dgmodules.logic;

import com.brandon3055.brandonscore.api.power.IOPStorage;
import com.brandon3055.brandonscore.api.power.OPStorage;
import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.api.modules.lib.StackModuleContext;
import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;
import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import com.ixtavio.dgmodules.network.NetworkHandler;
import com.ixtavio.dgmodules.network.S2CExecutionAnimation;
import com.ixtavio.dgmodules.network.S2CExecutionCutEffect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecutionSlashLogic {
    /**
     * Cap on how many targets one slash processes. Hits are sorted nearest first, so with 15
     * candidates only the 12 closest are struck.
     */
    private static final int MAX_TARGETS = 12;
    /**
     * One pending charge per player, keyed by UUID. An entry lives from an accepted START until
     * finish removes it.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    /**
     * Set only while hurtFallback's damage call runs, so isActiveHit can recognise that exact
     * attacker and target pair during nested damage handling on the same thread.
     */
    private static final ThreadLocal<HitContext> ACTIVE_HIT = new ThreadLocal<>();

    private ExecutionSlashLogic() {}

    /**
     * Game time is read once and used as both the charge start tick and the finish tick, so every
     * packet sent for this input agrees on the time.
     */
    public static void handleCharge(ServerPlayer player, C2SExecutionCharge input) {
        long now = player.serverLevel().getGameTime();
        Charge state = CHARGES.get(player.getUUID());
        if (input.stage() == C2SExecutionCharge.Stage.START) {
            // A repeated START for the charge already in progress is ignored, so a resent packet
            // does not restart the windup.
            if (state != null && state.id() == input.chargeId()) {
                return;
            }
            // Any other pending charge is cancelled and broadcast first, so observers never see
            // two overlapping windups.
            if (state != null) {
                finish(player, state, C2SExecutionCharge.Stage.CANCEL, now, state.yaw(), state.pitch());
            }
            if (!eligible(player) || !canStartSlash(player) || !validAim(player, input)) {
                // A rejected start is not stored. The player gets only a CANCEL with zero angles,
                // which lets their client drop its predicted windup.
                Charge rejected = new Charge(
                        input.chargeId(),
                        now,
                        0,
                        0,
                        player.level(),
                        player.getMainHandItem());
                NetworkHandler.sendToPlayer(player, animation(player, rejected, C2SExecutionCharge.Stage.CANCEL, now, 0, 0));
                return;
            }
            Charge requested = new Charge(
                    input.chargeId(),
                    now,
                    input.yaw(),
                    input.pitch(),
                    player.level(),
                    player.getMainHandItem());
            // Stored before broadcasting, so later RELEASE, CANCEL, tick and sync calls can find
            // it.
            CHARGES.put(player.getUUID(), requested);
            broadcast(player, animation(
                    player,
                    requested,
                    C2SExecutionCharge.Stage.START,
                    now,
                    requested.yaw(),
                    requested.pitch()));
            return;
        }
        // Packets for no charge or for a stale id are dropped. This covers a late RELEASE after a
        // newer START.
        if (state == null || state.id() != input.chargeId()) {
            return;
        }
        // Each check runs only if the ones before it pass, so module energy is only spent once the
        // sword, eligibility and aim are confirmed. Charge length is the tick difference; a start
        // at 1000 and a release at 1030 gives 30.
        C2SExecutionCharge.Stage stage = input.stage() == C2SExecutionCharge.Stage.RELEASE
                && sameSword(player, state)
                && eligible(player)
                && validAim(player, input)
                && tryReleaseSlash(player, now - state.tick(), now)
                ? C2SExecutionCharge.Stage.RELEASE
                : C2SExecutionCharge.Stage.CANCEL;
        // A cancel replays the stored start angles because the input angles of a failed release
        // were not validated.
        if (stage == C2SExecutionCharge.Stage.CANCEL) {
            finish(player, state, stage, now, state.yaw(), state.pitch());
            return;
        }
        finish(player, state, stage, now, input.yaw(), input.pitch(), input.adjustment());
        // The slash direction comes from both the start and release angles, together with the main
        // arm and the client's adjustment.
        ExecutionSlashGeometry.Aim aim = ExecutionSlashGeometry.aim(
                state.yaw(),
                state.pitch(),
                input.yaw(),
                input.pitch(),
                player.getMainArm(),
                input.adjustment());
        Vec3 hitPoint = slash(player, aim);
        // With a hit, the hit sound plays at the first target's point. With no hit, the miss sound
        // plays one block ahead of the eyes along the aim, slightly quieter.
        if (hitPoint != null) {
            playSound(player, hitPoint, ModContent.EXECUTION_SLASH_HIT.get(), 1.0F);
        } else {
            playSound(player, player.getEyePosition().add(aim.look().scale(1.0D)), ModContent.EXECUTION_SLASH_AIR.get(), 0.9F);
        }
    }

    private static boolean validAim(ServerPlayer player, C2SExecutionCharge input) {
        // Rejects non-finite or out-of-range angles and any claimed aim whose dot product with the
        // server's own look vector is below 0.5. For a unit-length claimed look, that is more than
        // 60 degrees away.
        return input.adjustment().valid()
                && Float.isFinite(input.yaw())
                && Float.isFinite(input.pitch())
                && Math.abs(input.pitch()) <= 90.0F
                && ExecutionSlashGeometry.look(input.yaw(), input.pitch()).dot(player.getLookAngle()) >= 0.5D;
    }

    private static void playSound(ServerPlayer player, Vec3 at, SoundEvent sound, float volume) {
        player.serverLevel().playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, 1.0F);
    }

    /**
     * Covers the player's state only, and canStartSlash is not included. It is used both for
     * starting and for keeping a charge alive.
     */
    private static boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && !PhaseShieldLogic.isActive(player)
                && hasEnabledExecutionSword(player);
    }

    /**
     * Uses reference equality on the stack, so switching slots or changing dimension counts as a
     * different sword even if an identical item is held.
     */
    private static boolean sameSword(ServerPlayer player, Charge state) {
        return player.level() == state.level() && player.getMainHandItem() == state.sword();
    }

    /**
     * Ends a pending charge with a broadcast CANCEL as soon as the held stack or eligibility
     * changes mid-windup.
     */
    public static void tick(ServerPlayer player) {
        Charge state = CHARGES.get(player.getUUID());
        if (state != null && (!sameSword(player, state) || !eligible(player))) {
            finish(player, state, C2SExecutionCharge.Stage.CANCEL, player.serverLevel().getGameTime(), state.yaw(), state.pitch());
        }
    }

    /**
     * Removes the logged-out player's entry and tells trackers the windup ended.
     */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        Charge state = CHARGES.get(player.getUUID());
        if (state != null) {
            finish(player, state, C2SExecutionCharge.Stage.CANCEL, player.serverLevel().getGameTime(), state.yaw(), state.pitch());
        }
    }

    /**
     * Samples every living entity or part in a cube of half-width RANGE around the eyes. Only the
     * nearest sample per owner is kept, so one multipart creature is struck once. Returns the
     * first non-null point found in the sorted order, or null.
     */
    private static Vec3 slash(ServerPlayer player, ExecutionSlashGeometry.Aim aim) {
        ExecutionTargetRules rules = targetRules(player);
        player.swing(InteractionHand.MAIN_HAND, true);
        Vec3 look = aim.look().normalize();
        Vec3 eye = player.getEyePosition();
        AABB search = new AABB(eye, eye).inflate(ExecutionSlashGeometry.RANGE);
        Map<LivingEntity, Hit> byOwner = new HashMap<>();
        for (Entity entity : player.serverLevel().getEntities(player, search, candidate -> candidate instanceof LivingEntity
                || candidate instanceof PartEntity<?>)) {
            Hit hit = sample(player, entity, eye, look, rules);
            if (hit == null) {
                continue;
            }
            Hit previous = byOwner.get(hit.owner());
            if (previous == null || hit.distanceSqr() < previous.distanceSqr()) {
                byOwner.put(hit.owner(), hit);
            }
        }
        List<Hit> hits = new ArrayList<>(byOwner.values());
        // The entity id breaks distance ties so the order is deterministic. Two hits at distance
        // squared 4.0 and 9.0 are struck in that order.
        hits.sort(Comparator.comparingDouble(Hit::distanceSqr).thenComparingInt(hit -> hit.owner().getId()));
        Vec3 hitPoint = null;
        int limit = Math.min(hits.size(), MAX_TARGETS);
        for (int i = 0; i < limit; i++) {
            Vec3 point = hitTarget(player, hits.get(i), aim, rules);
            if (hitPoint == null) {
                hitPoint = point;
            }
        }
        return hitPoint;
    }

    /**
     * Maps a part to its parent owner, filters the owner by liveness, level, removal and the
     * module's target rules, and returns the nearest point on the aim, or null.
     */
    private static Hit sample(ServerPlayer player, Entity entity, Vec3 eye, Vec3 look, ExecutionTargetRules rules) {
        PartEntity<?> part = entity instanceof PartEntity<?> candidate ? candidate : null;
        Entity owner = part == null ? entity : part.getParent();
        if (!(owner instanceof LivingEntity living) || living == player
                || !living.isAlive()
                || living.level() != player.level()
                || entity.isRemoved()
                || !rules.allows(living)) {
            return null;
        }
        // The main body of a multipart entity is skipped, so only its parts are tested.
        if (part == null && living.isMultipartEntity()) {
            return null;
        }
        AABB box = entity.getBoundingBox();
        Vec3 center = box.getCenter();
        boolean centerHit = part == null && ExecutionSlashGeometry.inCone(eye, center, look);
        // A small box (at most 1 wide and 2.5 tall) that misses the centre cone counts as a miss.
        // Larger boxes and parts fall back to an exact hitbox test along the look.
        if (!centerHit && part == null && box.getXsize() <= 1.0D && box.getZsize() <= 1.0D && box.getYsize() <= 2.5D) {
            return null;
        }
        Vec3 point = centerHit ? center : ExecutionSlashGeometry.hitboxHit(eye, box, look);
        return point == null ? null : new Hit(living, part, box, point, eye.distanceToSqr(point), centerHit);
    }

    /**
     * Rechecks the target because an earlier hit in the same slash may already have killed or
     * removed it.
     */
    private static Vec3 hitTarget(ServerPlayer player, Hit hit, ExecutionSlashGeometry.Aim aim, ExecutionTargetRules rules) {
        LivingEntity target = hit.owner();
        if (target.level() != player.level()
                || !target.isAlive()
                || !rules.allows(target)
                || hit.part() != null && hit.part().isRemoved()) {
            return null;
        }
        // A centre hit cuts through the whole box from the eyes. An edge hit cuts through the
        // sampled point.
        ExecutionSlashGeometry.CutPlane plane = hit.centerHit()
                ? ExecutionSlashGeometry.cutPlane(player.position(), player.getEyePosition(), hit.box(), aim)
                : ExecutionSlashGeometry.cutPlaneAt(player.position(), hit.box(), hit.point(), aim);
        ExecutionDeathLogic.Result result;
        // Targets that need the plain damage path are hurt normally, and all others are executed
        // directly.
        if (ExecutionDeathLogic.requiresLegacyHurtPath(target)) {
            result = hurtFallback(player, target, hit.part());
        } else {
            result = ExecutionDeathLogic.execute(player, target);
        }
        if (result == ExecutionDeathLogic.Result.REJECTED) {
            return null;
        }
        if (result == ExecutionDeathLogic.Result.CONFIRMED) {
            // Cut visuals are sent only for a confirmed death. A stopped hit still returns a
            // point, so the hit sound plays.
            broadcastCut(player, target, plane.point(), plane.normal(), aim.swipe());
        }
        return hit.centerHit() ? plane.point() : hit.point();
    }

    /**
     * Damage is at least 1 even if the attack damage attribute is lower. It goes to the part when
     * one was hit, so the parent's multipart damage handling applies.
     */
    private static ExecutionDeathLogic.Result hurtFallback(ServerPlayer player, LivingEntity target, PartEntity<?> part) {
        ACTIVE_HIT.set(new HitContext(player, target));
        Entity hurtable = part == null ? target : part;
        boolean accepted;
        try {
            accepted = hurtable.hurt(player.damageSources().playerAttack(player), Math.max(
                    1.0F,
                    (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE)));
        } finally {
            // Cleared in finally so an exception from hurt cannot leave a stale context for later
            // damage events.
            ACTIVE_HIT.remove();
        }
        if (!accepted) {
            return ExecutionDeathLogic.Result.REJECTED;
        }
        // Accepted damage counts as a kill only if the target is both no longer alive and dying.
        // Otherwise the result is STOPPED.
        return !target.isAlive() && target.isDeadOrDying() ? ExecutionDeathLogic.Result.CONFIRMED : ExecutionDeathLogic.Result.STOPPED;
    }

    /**
     * Compares by identity with the context hurtFallback set. It returns false outside that call
     * or on another thread.
     */
    public static boolean isActiveHit(ServerPlayer attacker, LivingEntity target) {
        HitContext context = ACTIVE_HIT.get();
        return context != null && context.attacker == attacker && context.target == target;
    }

    /**
     * Drains all OP from the stack's storage, which is built with a chest-slot context. An
     * OPStorage has its stored amount lowered by exactly what it holds. Other storages get a real,
     * non-simulated extract of everything stored. Any failure is swallowed.
     */
    public static void clearGuardHostOp(ServerPlayer player, ItemStack stack) {
        try (ModuleHost host = DECapabilities.getHost(stack)) {
            if (host == null) {
                return;
            }
            StackModuleContext context = new StackModuleContext(stack, player, EquipmentSlot.CHEST);
            IOPStorage storage = context.getOpStorage();
            if (storage instanceof OPStorage opStorage) {
                opStorage.modifyEnergyStored(-opStorage.getOPStored());
            } else if (storage != null) {
                storage.extractOP(storage.getOPStored(), false);
            }
        } catch (Throwable ignored) {
            // Failures are ignored.
        }
    }

    /**
     * The packet carries the target's current box size and the game time, so clients can size and
     * time the cut.
     */
    private static void broadcastCut(ServerPlayer player, LivingEntity target, Vec3 hitPoint, Vec3 planeNormal, Vec3 swipe) {
        S2CExecutionCutEffect effect = new S2CExecutionCutEffect(
                target.getId(),
                hitPoint.x,
                hitPoint.y,
                hitPoint.z,
                (float) planeNormal.x,
                (float) planeNormal.y,
                (float) planeNormal.z,
                (float) swipe.x,
                (float) swipe.y,
                (float) swipe.z,
                target.getBbWidth(),
                target.getBbHeight(),
                player.serverLevel().getGameTime());
        // Sent to players in the same level within 64 blocks of the cut point. The squared
        // distance is compared against 4096.
        for (ServerPlayer nearby : player.serverLevel().players()) {
            if (nearby.distanceToSqr(hitPoint) <= 64.0D * 64.0D) {
                NetworkHandler.sendToPlayer(nearby, effect);
            }
        }
    }

    /**
     * Uses the first execution module on the held stack. With no host or no module, the result is
     * NONE. Unlike the eligibility checks, exceptions here are not caught.
     */
    private static ExecutionTargetRules targetRules(ServerPlayer player) {
        try (ModuleHost host = DECapabilities.getHost(player.getMainHandItem())) {
            return host == null ? ExecutionTargetRules.NONE : host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .filter(ExecutionModuleEntity.class::isInstance)
                    .map(ExecutionModuleEntity.class::cast)
                    .findFirst()
                    .map(ExecutionModuleEntity::getTargetRules)
                    .orElse(ExecutionTargetRules.NONE);
        }
    }

    /**
     * Needs the chaotic sword and any execution module with active slash enabled. Any error while
     * reading the host gives false.
     */
    public static boolean hasEnabledExecutionSword(Player player) {
        if (!player.getMainHandItem().is(DEContent.SWORD_CHAOTIC.get())) {
            return false;
        }
        try (ModuleHost host = DECapabilities.getHost(player.getMainHandItem())) {
            return host != null && host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .filter(ExecutionModuleEntity.class::isInstance)
                    .map(ExecutionModuleEntity.class::cast)
                    .anyMatch(ExecutionModuleEntity::isActiveSlashEnabled);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Ticks each module before asking whether it can start, so its state is current. Because
     * anyMatch stops at the first true, modules after that one are not ticked.
     */
    public static boolean canStartSlash(Player player) {
        if (!player.getMainHandItem().is(DEContent.SWORD_CHAOTIC.get())) {
            return false;
        }
        try (ModuleHost host = DECapabilities.getHost(player.getMainHandItem())) {
            if (host == null) {
                return false;
            }
            var context = new StackModuleContext(player.getMainHandItem(), player, EquipmentSlot.MAINHAND);
            IOPStorage energy = context.getOpStorage();
            return host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .filter(ExecutionModuleEntity.class::isInstance)
                    .map(ExecutionModuleEntity.class::cast)
                    .anyMatch(module -> {
                        module.tick(context);
                        return module.canStartSlash(energy);
                    });
        }
    }

    /**
     * Only the first module with active slash enabled decides the release and pays its energy
     * cost.
     */
    private static boolean tryReleaseSlash(ServerPlayer player, long chargeTicks, long now) {
        try (ModuleHost host = DECapabilities.getHost(player.getMainHandItem())) {
            if (host == null) {
                return false;
            }
            IOPStorage energy = new StackModuleContext(player.getMainHandItem(), player, EquipmentSlot.MAINHAND).getOpStorage();
            return host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .filter(ExecutionModuleEntity.class::isInstance)
                    .map(ExecutionModuleEntity.class::cast)
                    .filter(ExecutionModuleEntity::isActiveSlashEnabled)
                    .findFirst()
                    .map(module -> module.tryReleaseSlash(energy, chargeTicks, now))
                    .orElse(false);
        }
    }

    private static void finish(
            ServerPlayer owner,
            Charge charge,
            C2SExecutionCharge.Stage stage,
            long tick,
            float yaw,
            float pitch) {
        finish(owner, charge, stage, tick, yaw, pitch, ExecutionSlashGeometry.Adjustment.NONE);
    }

    /**
     * The entry is removed before broadcasting, so every finish path leaves no charge behind for
     * this player.
     */
    private static void finish(
            ServerPlayer owner,
            Charge charge,
            C2SExecutionCharge.Stage stage,
            long tick,
            float yaw,
            float pitch,
            ExecutionSlashGeometry.Adjustment adjustment) {
        CHARGES.remove(owner.getUUID());
        broadcast(owner, animation(owner, charge, stage, tick, yaw, pitch, adjustment));
    }

    private static S2CExecutionAnimation animation(
            ServerPlayer owner,
            Charge charge,
            C2SExecutionCharge.Stage stage,
            long tick,
            float yaw,
            float pitch) {
        return animation(owner, charge, stage, tick, yaw, pitch, ExecutionSlashGeometry.Adjustment.NONE);
    }

    /**
     * Each packet carries both the original start (charge id, tick and angles) and the current
     * stage's tick, angles and adjustment, so clients can interpolate from one to the other.
     */
    private static S2CExecutionAnimation animation(
            ServerPlayer owner,
            Charge charge,
            C2SExecutionCharge.Stage stage,
            long tick,
            float yaw,
            float pitch,
            ExecutionSlashGeometry.Adjustment adjustment) {
        return new S2CExecutionAnimation(
                owner.getId(),
                charge.id(),
                stage,
                charge.tick(),
                charge.yaw(),
                charge.pitch(),
                tick,
                yaw,
                pitch,
                adjustment);
    }

    /**
     * Reaches everyone tracking the owner plus the owner.
     */
    private static void broadcast(ServerPlayer owner, S2CExecutionAnimation packet) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner, packet);
    }

    /**
     * Replays a live windup to an observer using its original start tick, so a player who begins
     * tracking mid-charge sees it in sync. The owner, observers in another level, and stale or
     * ineligible charges are skipped.
     */
    public static void syncChargeTo(ServerPlayer observer, ServerPlayer owner) {
        if (observer == owner || observer.level() != owner.level()) {
            return;
        }
        Charge state = CHARGES.get(owner.getUUID());
        if (state == null || !sameSword(owner, state) || !eligible(owner)) {
            return;
        }
        NetworkHandler.sendToPlayer(observer, animation(
                owner,
                state,
                C2SExecutionCharge.Stage.START,
                state.tick(),
                state.yaw(),
                state.pitch()));
    }

    /**
     * The client's id, the start game time and angles, plus the level and exact stack that
     * sameSword compares by identity.
     */
    private record Charge(int id, long tick, float yaw, float pitch, Level level, ItemStack sword) {
    }

    private record HitContext(ServerPlayer attacker, LivingEntity target) {
    }

    /**
     * The box belongs to the sampled entity (the part when one was hit). centerHit records whether
     * the centre-cone test succeeded.
     */
    private record Hit(
            LivingEntity owner,
            PartEntity<?> part,
            AABB box,
            Vec3 point,
            double distanceSqr,
            boolean centerHit) {
    }
}
