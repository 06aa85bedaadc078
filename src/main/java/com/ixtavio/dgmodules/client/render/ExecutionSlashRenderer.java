/*
 * Tracks each player's execution charge and release as an animation keyed by entity id, and uses
 * it to draw the held sword and arms in first and third person. Local input fills the map straight
 * away through predictStart, predictRelease and cancelLocal. Server messages go through
 * setAnimation, which drops stale charge ids for the local player and creates or releases
 * animations for remote players. First person is drawn inside the hand render event. Third person
 * needs posePlayerModel to run before drawPlayerSword for the same model and player, because the
 * solved pose is handed over once through preparedItem. All static state belongs to the current
 * ClientLevel and is reset by syncWorld whenever that level changes; the level-stage hook prunes
 * finished animations and forwards to the rift renderer.
 */
package com.ixtavio.dgmodules.client.render;

import com.brandon3055.draconicevolution.client.render.item.RenderModularSword;
import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.client.ClientTickHandler;
import com.ixtavio.dgmodules.client.sound.ExecutionChargeSound;
import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import com.ixtavio.dgmodules.network.S2CExecutionAnimation;
import com.ixtavio.dgmodules.network.S2CExecutionCutEffect;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 逐玩家跟踪处决的蓄力/释放动作，并据此摆放第一人称与第三人称的持剑姿态。
 */
@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ExecutionSlashRenderer {
    /**
     * One animation per player entity id; a new charge id for the same player replaces the old
     * entry.
     */
    private static final Map<Integer, Animation> ANIMATIONS = new HashMap<>();
    /**
     * Level the tracked state belongs to; active() ignores players in any other level, and null
     * means nothing is tracked.
     */
    private static ClientLevel world;
    /**
     * Charge id of the latest local prediction; server messages for the local player carrying
     * another id are ignored. It is reset to 0 by clearWorld.
     */
    private static int localChargeId;
    /**
     * Third-person sword pose handed from posePlayerModel to drawPlayerSword; it is cleared at the
     * start of every posePlayerModel call and consumed on use.
     */
    private static PreparedItem preparedItem;
    /**
     * Identity of the sword model that bladeModel was built for; a different instance causes a
     * rebuild.
     */
    private static RenderModularSword bladeSource;
    private static ExecutionBladeModel bladeModel;

    private ExecutionSlashRenderer() {
    }

    /**
     * The charge sound is cleared even when no level was tracked. Everything else is reset only
     * when a level was set, so the early return leaves the map untouched when world is null.
     */
    public static void clearWorld() {
        ExecutionChargeSound.clearWorld();
        if (world == null) {
            return;
        }
        ANIMATIONS.clear();
        preparedItem = null;
        ExecutionRiftRenderer.clearWorld();
        world = null;
        localChargeId = 0;
    }

    /**
     * Compares levels by reference, so loading a new level or dropping to null both wipe all state
     * before the new level is adopted.
     */
    private static void syncWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (world != current) {
            clearWorld();
            world = current;
        }
    }

    /**
     * Starts the local animation at the current frame time (game ticks plus partial tick) and
     * overwrites any entry already held for the local player. Setting localChargeId here is what
     * lets the server's echo of this id through later.
     */
    public static void predictStart(int id, float yaw, float pitch) {
        syncWorld();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        localChargeId = id;
        ExecutionChargeSound.predictStart(id);
        ANIMATIONS.put(player.getId(), new Animation(id, frameTime(player, partial()), yaw, pitch));
    }

    public static void predictRelease(int id, float yaw, float pitch) {
        // Plain release with no aim adjustment.
        predictRelease(id, yaw, pitch, ExecutionSlashGeometry.Adjustment.NONE);
    }

    public static void predictRelease(int id, float yaw, float pitch, ExecutionSlashGeometry.Adjustment adjustment) {
        // The charge sound stops even when the release below is ignored.
        ExecutionChargeSound.predictStop(id);
        LocalPlayer player = Minecraft.getInstance().player;
        Animation animation = player == null ? null : ANIMATIONS.get(player.getId());
        // Only the matching, still-charging local animation is released, so a repeated release or
        // a stale id is a no-op.
        if (animation == null || animation.id != id || animation.released()) {
            return;
        }
        animation.release(frameTime(player, partial()), yaw, pitch, adjustment);
        // Aim runs from the direction at charge start to the direction at release; the rift is
        // then told whether the camera is in first person.
        ExecutionSlashGeometry.Aim aim = ExecutionSlashGeometry.aim(animation.startYaw, animation.startPitch,
                yaw, pitch, player.getMainArm(), adjustment);
        ExecutionRiftRenderer.onRelease(player.getId(), id, player, aim, animation.release,
                Minecraft.getInstance().options.getCameraType().isFirstPerson());
    }

    /**
     * 本地立即取消蓄力动画，不等服务器回包。
     */
    public static void cancelLocal(int id) {
        ExecutionChargeSound.predictStop(id);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Removal is keyed on localChargeId, not on the stored animation's own id. The rift is
        // notified either way.
        if (localChargeId == id) {
            ANIMATIONS.remove(player.getId());
        }
        ExecutionRiftRenderer.onCancel(player.getId(), id);
    }

    public static void setAnimation(S2CExecutionAnimation msg) {
        // Drops the message when no level is loaded, after syncing so that state from an old level
        // is gone.
        syncWorld();
        if (world == null) {
            return;
        }
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        boolean local = localPlayer != null && localPlayer.getId() == msg.playerId();
        Animation animation = ANIMATIONS.get(msg.playerId());
        // A cancel reaches the rift and the sound for every player before the local stale-id
        // check; the animation itself is removed only when its id matches the cancelled charge.
        if (msg.stage() == C2SExecutionCharge.Stage.CANCEL) {
            ExecutionRiftRenderer.onCancel(msg.playerId(), msg.chargeId());
            ExecutionChargeSound.onAnimation(msg);
            if (local && localChargeId != msg.chargeId()) {
                return;
            }
            if (animation != null && animation.id == msg.chargeId()) {
                ANIMATIONS.remove(msg.playerId());
            }
            if (local) {
                ClientTickHandler.onExecutionCanceled(msg.chargeId());
            }
            return;
        }
        // For the local player, only the current charge counts, and only while a predicted
        // animation still exists. This keeps the server from reviving an animation the client
        // already cancelled or pruned.
        if (local && localChargeId != msg.chargeId()) {
            return;
        }
        if (local && animation == null) {
            return;
        }
        ExecutionChargeSound.onAnimation(msg);
        // Remote players, or a new charge id, get a fresh animation that starts at the server's
        // start tick and direction.
        if (animation == null || animation.id != msg.chargeId()) {
            animation = new Animation(msg.chargeId(), msg.startTick(), msg.startYaw(), msg.startPitch());
            ANIMATIONS.put(msg.playerId(), animation);
        }
        // Release is applied once; the rift is started only when the entity resolves to a Player
        // in this level, and always with the first-person flag off.
        if (msg.stage() == C2SExecutionCharge.Stage.RELEASE && !animation.released()) {
            animation.release(msg.eventTick(), msg.eventYaw(), msg.eventPitch(), msg.adjustment());
            if (world.getEntity(msg.playerId()) instanceof Player remote) {
                ExecutionSlashGeometry.Aim aim = ExecutionSlashGeometry.aim(animation.startYaw,
                        animation.startPitch, msg.eventYaw(), msg.eventPitch(), remote.getMainArm(),
                        msg.adjustment());
                ExecutionRiftRenderer.onRelease(msg.playerId(), msg.chargeId(), remote, aim,
                        msg.eventTick(), false);
            }
        }
    }

    public static void addCut(S2CExecutionCutEffect msg) {
        // Cut effects go straight to the fragment queue; no animation state is involved.
        ExecutionFragments.queue(msg);
    }

    @SubscribeEvent
    public static void poseFirstPersonSword(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        // Returns without touching the event while there is no live animation, or while a charge
        // has not yet passed its start time, so the normal hand renders in those cases.
        Animation animation = active(player, event.getPartialTick(), true);
        if (animation == null) {
            return;
        }
        if (!animation.released() && frameTime(player, event.getPartialTick()) <= animation.start) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        RenderModularSword sword = swordModel(player, stack);
        if (sword == null) {
            return;
        }
        // The off-hand pass is cancelled only when both hands show nothing for it, since the off
        // arm is drawn below together with the main hand.
        if (event.getHand() == InteractionHand.OFF_HAND) {
            if (event.getItemStack().isEmpty() && player.getOffhandItem().isEmpty()) {
                event.setCanceled(true);
            }
            return;
        }
        // The custom pose applies only to the chaotic sword and only when the player uses a
        // PlayerRenderer, whose arm model is borrowed below.
        if (!event.getItemStack().is(DEContent.SWORD_CHAOTIC.get())
                || !(mc.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        int side = side(player);
        HumanoidArm hand = player.getMainArm();
        ItemDisplayContext context = side > 0
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        PoseStack vanilla = new PoseStack();
        // Rest placement of the held item. With side 1 and no equip progress it is (0.56, -0.52,
        // -0.72); a full equip progress of 1 lowers it by a further 0.6.
        vanilla.translate(side * 0.56F, -0.52F - event.getEquipProgress() * 0.6F, -0.72F);
        ExecutionSwordPose.Pose idle = rest(vanilla, sword, context, side < 0);
        SwordMotion motion = motion(player, animation, event.getPartialTick());
        PoseStack stackPose = event.getPoseStack();
        float age = motion.slashAge();
        // Clip-space matrix (projection × model-view × current pose), built only while slashing or
        // when an aim adjustment is active. A non-finite result is replaced by null, and later
        // steps treat null as having no clip matrix.
        Matrix4f clip = age > 0.0F || motion.aim().adjustment().active()
                ? new Matrix4f(RenderSystem.getProjectionMatrix())
                        .mul(RenderSystem.getModelViewMatrix())
                        .mul(stackPose.last().pose())
                : null;
        if (clip != null && !clip.isFinite()) {
            clip = null;
        }
        // A cut exists only once the slash has begun. The last flag tells the solver whether the
        // age has passed the first-person sweep length.
        ExecutionSwordPose.Cut cut = age > 0.0F
                ? ExecutionSwordPose.cut(idle, motion.aim(), side, clip, age > ExecutionSwordPose.FIRST_PERSON_SLASH_TICKS)
                : null;
        ExecutionSwordPose.Frame frame = ExecutionSwordPose.solveFirstPerson(
                idle, motion.aim(), side, motion.raiseAge(), age, cut, clip);
        // The normal hand render is replaced from here on. The sword is drawn first, then the rift
        // gets its calibration data, then the leading edge; arms follow only for a visible player.
        event.setCanceled(true);
        var buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        drawSword(stack, sword, frame.sword(), context, stackPose, buffers, light);
        calibrateRift(cut, clip, animation.id);
        drawLeadingEdge(cut, age, animation.id, stackPose.last().pose(), buffers);
        if (player.isInvisible()) {
            return;
        }
        var model = renderer.getModel();
        Vec3 mainGrip = frame.sword().point(ExecutionSwordPose.MAIN_Z);
        // outer grows as the cut finishes and pulls the arms toward off-screen exit points. edge
        // is the steep-cut blend, scaled down by the off-hand blend and by outer.
        float outer = ExecutionSwordPose.cutArmBlend(age);
        float edge = ExecutionSwordPose.steepCutBlend(motion.aim())
                * frame.offhandBlend() * (1.0F - outer);
        float orbit = ExecutionSwordPose.orbitEdge(motion.aim());
        boolean adjusted = motion.aim().adjustment().active();
        // A negative orbit edge mirrors the shoulders to the other side.
        int gripSide = orbit < 0.0F ? -side : side;
        // Shoulder anchors in hand space. For side 1 and edge 0 they sit at x 0.6 (main) and -0.57
        // (off); for edge 1 both move right, to 1.15 and 1.08.
        Vec3 mainShoulder = new Vec3(gripSide * (0.6 + 0.55 * edge), -0.8, -0.49);
        Vec3 offShoulder = new Vec3(gripSide * Mth.lerp(edge, -0.57, 1.08), -0.8, -0.52);
        // With an active adjustment, both shoulders instead shift sideways by orbit × 0.7 from
        // their plain positions.
        if (adjusted) {
            mainShoulder = new Vec3(side * 0.6 + orbit * 0.7, -0.8, -0.49);
            offShoulder = new Vec3(-side * 0.57 + orbit * 0.7, -0.8, -0.52);
        }
        float shoulderExit = adjusted ? orbit : side;
        if (outer > 0.0F) {
            // Blends the main shoulder toward a screen-space exit point by outer, so the arm
            // sweeps off screen at the end of the cut.
            mainShoulder = mainShoulder.lerp(ExecutionSwordPose.screenPoint(clip,
                    new Vec3(side * 1.55, -1.0, -0.92), shoulderExit * 1.7, -1.3), outer);
        }
        drawArm(player, model, hand, mainShoulder, mainGrip,
                stackPose, buffers, light);
        // The off arm is drawn only while the off hand is empty and the off-hand blend is above a
        // small threshold.
        if (!player.getOffhandItem().isEmpty() || frame.offhandBlend() <= 0.001F) {
            return;
        }
        Vec3 offGrip = frame.sword().point(ExecutionSwordPose.OFF_Z);
        if (outer > 0.0F) {
            offShoulder = offShoulder.lerp(ExecutionSwordPose.screenPoint(clip,
                    new Vec3(side * 1.45, -1.1, -0.96), shoulderExit * 1.56, -1.49), outer);
        }
        // 副手在未握剑时藏在画面下方，随 offhandBlend 移向握点。
        Vec3 hidden = new Vec3(-side * 0.7, -1.1, -0.76);
        // The off hand's target is lerped from the hidden spot toward the off-hand grip on the
        // blade.
        drawArm(player, model, hand.getOpposite(), offShoulder,
                hidden.lerp(offGrip, frame.offhandBlend()), stackPose, buffers, light);
    }

    /**
     * 沿挥砍中的刀锋画一道三层（外光晕、中层、亮芯）渐隐的细亮线。
     */
    private static void drawLeadingEdge(ExecutionSwordPose.Cut cut, float age, int chargeId,
            Matrix4f matrix, MultiBufferSource buffers) {
        // The edge is drawn only between the setup age and the end of the first-person sweep.
        float setup = ExecutionSwordPose.FIRST_PERSON_SETUP_TICKS;
        float sweepEnd = ExecutionSwordPose.FIRST_PERSON_SLASH_TICKS;
        if (cut == null || age < setup || age > sweepEnd) {
            return;
        }
        // The trail covers at most LEADING_EDGE_TICKS behind the current age and never reaches
        // before setup. For example, at age = setup + 0.5 the trail starts at setup and spans 0.5.
        float start = Math.max(setup, age - LEADING_EDGE_TICKS);
        float span = age - start;
        if (span <= 0.02F) {
            return;
        }
        // Fades in over 0.35 ticks after setup, multiplied by the rift's opacity for this charge;
        // zero opacity skips drawing.
        float ramp = Mth.clamp((age - setup) / 0.35F, 0.0F, 1.0F)
                * ExecutionRiftRenderer.leadingEdgeOpacity(chargeId, age);
        if (ramp <= 0.0F) {
            return;
        }
        // The drawn head stops at LEADING_EDGE_HEAD of the span. In the example above it is start
        // + 0.31, which is still below age.
        float head = Math.min(age, start + span * LEADING_EDGE_HEAD);
        VertexConsumer consumer = buffers.getBuffer(RIBBON_TYPE);
        Vec3 after = bladeEdge(cut, head);
        // Three passes of the same strip: a wide dim halo, a middle layer and a narrow bright
        // core. With base 0.005 the half-widths are 0.012, 0.005 and 0.0008, with alphas 0.2, 0.5
        // and 0.9.
        for (int layer = 0; layer < 3; layer++) {
            float width = LEADING_EDGE_WIDTH * (layer == 0 ? 2.4F : layer == 1 ? 1.0F : 0.16F);
            float alpha = layer == 0 ? 0.20F : layer == 1 ? 0.50F : 0.90F;
            int color = ExecutionBladeModel.trailColor(layer == 2 ? 0.8F : 0.0F);
            int red = color >> 16 & 0xFF;
            int green = color >> 8 & 0xFF;
            int blue = color & 0xFF;
            for (int i = 0; i < LEADING_EDGE_SEGMENTS; i++) {
                float u0 = i / (float) LEADING_EDGE_SEGMENTS;
                float u1 = (i + 1) / (float) LEADING_EDGE_SEGMENTS;
                Vec3 p0 = bladeEdge(cut, Mth.lerp(u0, start, head));
                Vec3 p1 = bladeEdge(cut, Mth.lerp(u1, start, head));
                Vec3 t0 = tangent(cut, Mth.lerp(u0, start, head), start, after, head);
                Vec3 t1 = tangent(cut, Mth.lerp(u1, start, head), start, after, head);
                // Width tapers from 25% at the trailing end to full at the head, and alpha rises
                // from 0 to full, so the tail fades out.
                float w0 = width * (0.25F + 0.75F * u0) * ramp;
                float w1 = width * (0.25F + 0.75F * u1) * ramp;
                // The side offset is the tangent turned 90° in the XY plane. When the tangent runs
                // almost along Z or is zero, +Y is used instead.
                Vec3 n0 = new Vec3(-t0.y, t0.x, 0.0);
                Vec3 n1 = new Vec3(-t1.y, t1.x, 0.0);
                if (n0.lengthSqr() < 1.0e-8) {
                    n0 = new Vec3(0.0, 1.0, 0.0);
                }
                if (n1.lengthSqr() < 1.0e-8) {
                    n1 = new Vec3(0.0, 1.0, 0.0);
                }
                n0 = n0.normalize().scale(w0);
                n1 = n1.normalize().scale(w1);
                float a0 = alpha * ramp * u0;
                float a1 = alpha * ramp * u1;
                // Each segment emits two quads, one on each side of the centre line. Outer corners
                // are fully transparent and centre corners carry the alpha, which gives a soft
                // edge across the width.
                edgeVertex(consumer, matrix, p0.add(n0), red, green, blue, 0.0F);
                edgeVertex(consumer, matrix, p1.add(n1), red, green, blue, 0.0F);
                edgeVertex(consumer, matrix, p1, red, green, blue, a1);
                edgeVertex(consumer, matrix, p0, red, green, blue, a0);
                edgeVertex(consumer, matrix, p0, red, green, blue, a0);
                edgeVertex(consumer, matrix, p1, red, green, blue, a1);
                edgeVertex(consumer, matrix, p1.subtract(n1), red, green, blue, 0.0F);
                edgeVertex(consumer, matrix, p0.subtract(n0), red, green, blue, 0.0F);
            }
        }
    }

    /**
     * Central difference over ±0.05 ticks, clamped to the span; at the head the precomputed point
     * after is used. If the difference collapses, the full chord from start to head serves as the
     * tangent.
     */
    private static Vec3 tangent(ExecutionSwordPose.Cut cut, float age, float start, Vec3 after, float head) {
        Vec3 a = bladeEdge(cut, Math.max(start, age - 0.05F));
        Vec3 b = age < head ? bladeEdge(cut, Math.min(head, age + 0.05F)) : after;
        Vec3 d = b.subtract(a);
        return d.lengthSqr() < 1.0e-8 ? after.subtract(bladeEdge(cut, start)) : d;
    }

    private static void edgeVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 p,
            int r, int g, int b, float a) {
        // Alpha is clamped to 0–1 and then scaled to a byte, so 0.5 becomes 127.
        consumer.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, (int) (Mth.clamp(a, 0.0F, 1.0F) * 255.0F));
    }

    /**
     * 刀锋边缘点：adjusted 时取刀尖，否则取刀身轴线向 X 偏移 0.079 的一侧。
     */
    private static Vec3 bladeEdge(ExecutionSwordPose.Cut cut, float age) {
        if (cut.adjusted()) {
            return cut.sweep(age).point(ExecutionSwordPose.TIP_Z);
        }
        return cut.sweep(age).point(0.079F, (float) ExecutionSwordPose.extendBladeZ(-0.96));
    }

    /** 把本帧的 clip 矩阵与挥砍起止时的刀锋位置交给裂隙校准。 */
    private static void calibrateRift(ExecutionSwordPose.Cut cut, Matrix4f clip, int chargeId) {
        if (cut == null || clip == null) {
            return;
        }
        // Only runs while the rift still waits for calibration of this charge, so the work happens
        // for that charge only until the rift stops waiting.
        if (!ExecutionRiftRenderer.awaitingCalibration(chargeId)) {
            return;
        }
        // The blade edge at the setup age and at the end of the sweep mark the two ends of the cut
        // on screen.
        ExecutionRiftRenderer.calibrateFirstPerson(chargeId, clip,
                bladeEdge(cut, ExecutionSwordPose.FIRST_PERSON_SETUP_TICKS),
                bladeEdge(cut, ExecutionSwordPose.FIRST_PERSON_SLASH_TICKS));
    }

    public static void posePlayerModel(PlayerModel<?> model,
            AbstractClientPlayer player) {
        // Cleared first so that a frame which bails out below cannot leave an old pose for
        // drawPlayerSword.
        preparedItem = null;
        float partial = partial();
        Animation animation = active(player, partial, false);
        if (animation == null) {
            return;
        }
        // Until a charge passes its start time, the normal arm pose stays in place.
        if (!animation.released() && frameTime(player, partial) <= animation.start) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        RenderModularSword sword = swordModel(player, stack);
        if (sword == null) {
            return;
        }
        int side = side(player);
        HumanoidArm hand = player.getMainArm();
        HumanoidArm off = hand.getOpposite();
        ModelPart mainPart = arm(model, hand);
        ModelPart offPart = arm(model, off);
        ItemDisplayContext context = side > 0
                ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        // Builds the normal third-person held-item transform from the hand, which rest() turns
        // into the sword's resting pose.
        PoseStack vanilla = new PoseStack();
        model.translateToHand(hand, vanilla);
        vanilla.mulPose(Axis.XP.rotationDegrees(-90.0F));
        vanilla.mulPose(Axis.YP.rotationDegrees(180.0F));
        vanilla.translate(side / 16.0F, 0.125F, -0.625F);
        // Average height of the two arm pivots, converted from model pixels to blocks: (a + b) / 2
        // / 16. Pivots at 2 give 0.125.
        float shoulderHeight = (mainPart.y + offPart.y) / 32.0F;
        ExecutionSwordPose.Frame frame = solveThirdPerson(player, animation,
                rest(vanilla, sword, context, side < 0), shoulderHeight, partial);
        Vec3 mainShoulder = partOrigin(mainPart);
        Vec3 offShoulder = partOrigin(offPart);
        Vec3 mainHand = handVector(mainPart, handCenter(player, hand));
        Vec3 offHand = handVector(offPart, handCenter(player, off));
        // An off hand that holds an item keeps its normal pose, because its blend is forced to 0.
        boolean freeOffhand = player.getOffhandItem().isEmpty();
        float blend = freeOffhand ? frame.offhandBlend() : 0.0F;
        // Fits the solved sword pose to the arm reach from the two shoulders before the arms are
        // aimed at its grip points.
        ExecutionSwordPose.Pose pose = ExecutionSwordPose.fit(frame.sword(), mainShoulder, mainHand,
                offShoulder, offHand, freeOffhand, blend);
        setArmRotation(mainPart, armAim(mainPart, mainHand, pose.point(ExecutionSwordPose.MAIN_Z)));
        // The sleeve copies the arm after rotation so the overlay layer follows it.
        sleeve(model, hand).copyFrom(mainPart);
        if (blend > 0.001F) {
            Quaternionf aimed = armAim(offPart, offHand, pose.point(ExecutionSwordPose.OFF_Z));
            Quaternionf vanillaRotation = new Quaternionf().rotationZYX(offPart.zRot, offPart.yRot, offPart.xRot);
            // The off arm is slerped from its normal rotation toward the grip by the blend,
            // instead of snapping.
            setArmRotation(offPart, new Quaternionf(vanillaRotation).slerp(aimed, blend));
            sleeve(model, off).copyFrom(offPart);
        }
        // Handed to drawPlayerSword, which must be called next for this same model and player.
        preparedItem = new PreparedItem(model, player, sword, pose, context);
    }

    public static boolean drawPlayerSword(PlayerModel<?> model, AbstractClientPlayer player, ItemStack stack,
            HumanoidArm arm, PoseStack pose, MultiBufferSource buffers, int light) {
        PreparedItem item = preparedItem;
        // Draws only the pose prepared for this exact model and player, for the main arm holding
        // the chaotic sword. false tells the caller nothing was drawn.
        if (item == null || item.player != player || item.model != model
                || arm != player.getMainArm() || !stack.is(DEContent.SWORD_CHAOTIC.get())) {
            return false;
        }
        // Consumed before drawing, so each prepared pose is used at most once.
        preparedItem = null;
        drawSword(stack, item.modelRenderer, item.pose, item.context, pose, buffers, light);
        return true;
    }

    private record PreparedItem(PlayerModel<?> model, AbstractClientPlayer player,
        RenderModularSword modelRenderer, ExecutionSwordPose.Pose pose, ItemDisplayContext context) {}

    /**
     * Resolves the sword's resting pose by applying the item display transform, the block-centre
     * offset and the DE transform. It then reads the pivot position (the point at PIVOT_Z), the
     * rotation and the Z scale from the final matrix.
     */
    private static ExecutionSwordPose.Pose rest(PoseStack pose, RenderModularSword sword,
            ItemDisplayContext context, boolean left) {
        ClientHooks.handleCameraTransforms(pose, sword, context, left);
        pose.translate(-0.5F, -0.5F, -0.5F);
        ExecutionSwordPose.applyDeTransform(pose);
        Matrix4f matrix = pose.last().pose();
        Vector3f pivot = matrix.transformPosition(new Vector3f(0.0F, 0.0F, ExecutionSwordPose.PIVOT_Z));
        return new ExecutionSwordPose.Pose(new Vec3(pivot.x, pivot.y, pivot.z),
                matrix.getUnnormalizedRotation(new Quaternionf()), matrix.getScale(new Vector3f()).z);
    }

    private static RenderModularSword swordModel(AbstractClientPlayer player, ItemStack stack) {
        // Uses the item renderer's resolved model for this stack and holder; any model that is not
        // a RenderModularSword gives null, and the callers then stop.
        BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, player.level(), player,
                player.getId());
        return model instanceof RenderModularSword sword ? sword : null;
    }

    private static void drawSword(ItemStack stack, RenderModularSword sword, ExecutionSwordPose.Pose frame,
            ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light) {
        // Push and pop sit in try/finally so the caller's pose stack stays balanced even if
        // rendering throws.
        pose.pushPose();
        try {
            frame.apply(pose);
            ExecutionSwordPose.inverseDeTransform(pose);
            // First person draws with the cached ExecutionBladeModel; third person draws with the
            // sword model itself.
            RenderModularSword model = context.firstPerson() ? bladeModel(sword) : sword;
            model.renderItem(stack, context, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        }
        finally {
            pose.popPose();
        }
    }

    private static ExecutionBladeModel bladeModel(RenderModularSword sword) {
        // Rebuilt only when the sword model instance changes (compared by identity); otherwise one
        // instance is reused.
        if (bladeModel == null || bladeSource != sword) {
            bladeSource = sword;
            bladeModel = new ExecutionBladeModel();
        }
        return bladeModel;
    }

    private static void drawArm(AbstractClientPlayer player, PlayerModel<?> model, HumanoidArm hand,
            Vec3 shoulder, Vec3 target, PoseStack pose, MultiBufferSource buffers, int light) {
        ModelPart part = arm(model, hand);
        ModelPart sleeve = sleeve(model, hand);
        // The arm and sleeve parts are shared with the player renderer, so pose, scale and
        // visibility are saved here and restored in finally after the temporary draw.
        PartPose old = part.storePose();
        PartPose oldSleeve = sleeve.storePose();
        boolean oldVisible = part.visible;
        boolean oldSleeveVisible = sleeve.visible;
        Vector3f partScale = new Vector3f(part.xScale, part.yScale, part.zScale);
        Vector3f sleeveScale = new Vector3f(sleeve.xScale, sleeve.yScale, sleeve.zScale);
        try {
            // Stretches and places the arm so its grip point lands on the target, then the sleeve
            // copies that pose.
            alignArm(part, handCenter(player, hand), shoulder, target);
            sleeve.copyFrom(part);
            part.visible = true;
            // The arm is forced visible, while the sleeve follows the player's own sleeve-layer
            // setting.
            sleeve.visible = player.isModelPartShown(
                    hand == HumanoidArm.RIGHT ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE);
            ResourceLocation skin = player.getSkin().texture();
            // Arm is drawn solid and sleeve translucent, both with the player's skin texture.
            part.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
            sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        }
        finally {
            part.loadPose(old);
            sleeve.loadPose(oldSleeve);
            part.xScale = partScale.x;
            part.yScale = partScale.y;
            part.zScale = partScale.z;
            sleeve.xScale = sleeveScale.x;
            sleeve.yScale = sleeveScale.y;
            sleeve.zScale = sleeveScale.z;
            part.visible = oldVisible;
            sleeve.visible = oldSleeveVisible;
        }
    }

    private static ModelPart arm(PlayerModel<?> model, HumanoidArm hand) {
        return hand == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
    }

    private static ModelPart sleeve(PlayerModel<?> model, HumanoidArm hand) {
        return hand == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve;
    }

    private static Vector3f handCenter(AbstractClientPlayer player, HumanoidArm hand) {
        // Grip point in arm-local blocks: half a pixel inward for slim skins and one pixel
        // otherwise, 8.25 pixels down the arm. A wide right arm gives (-0.0625, 0.515625, 0).
        float center = player.getSkin().model() == PlayerSkin.Model.SLIM ? 0.5F : 1.0F;
        return new Vector3f((hand == HumanoidArm.RIGHT ? -center : center) / 16.0F,
                0.515625F, 0.0F);
    }

    private static Vec3 partOrigin(ModelPart part) {
        // Model parts store positions in pixels; dividing by 16 gives block units.
        return new Vec3(part.x / 16.0F, part.y / 16.0F, part.z / 16.0F);
    }

    private static Vec3 handVector(ModelPart part, Vector3f grip) {
        return new Vec3(grip.x * part.xScale, grip.y * part.yScale, grip.z * part.zScale);
    }

    private static Quaternionf armAim(ModelPart part, Vec3 grip, Vec3 target) {
        // Takes the part's current rotation, then prepends the shortest rotation that turns the
        // grip direction toward the target as seen from the pivot. A target at the pivot leaves
        // the rotation unchanged.
        Quaternionf vanilla = new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot);
        Vec3 toTarget = target.subtract(partOrigin(part));
        if (toTarget.lengthSqr() < 1.0e-8) {
            return vanilla;
        }
        Vec3 direction = toTarget.normalize();
        Vector3f local = vanilla.transform(new Vector3f(
                (float) grip.x, (float) grip.y, (float) grip.z)).normalize();
        return new Quaternionf().rotationTo(local.x, local.y, local.z,
                (float) direction.x, (float) direction.y, (float) direction.z).mul(vanilla);
    }

    private static void setArmRotation(ModelPart part, Quaternionf rotation) {
        // Z-Y-X Euler order matches the rotationZYX(zRot, yRot, xRot) used above, so a quaternion
        // round-trips onto the part.
        Vector3f angles = rotation.getEulerAnglesZYX(new Vector3f());
        part.xRot = angles.x;
        part.yRot = angles.y;
        part.zRot = angles.z;
    }

    private static void alignArm(ModelPart part, Vector3f grip, Vec3 shoulder, Vec3 target) {
        Vec3 toHand = target.subtract(shoulder);
        Vec3 direction = toHand.normalize();
        // Stretches the arm so the grip distance equals the shoulder-to-target length, never below
        // 0.25. A 0.6-block reach with grip y 0.515625 gives a scale of about 1.164.
        part.yScale = (float) Math.max(0.25, toHand.length() / grip.y);
        // A zero-length reach leaves no direction, so +Y is used instead.
        if (direction.lengthSqr() < 1.0e-6) {
            direction = new Vec3(0.0, 1.0, 0.0);
        }
        Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) direction.x, (float) direction.y, (float) direction.z);
        Vector3f offset = rotation.transform(new Vector3f(
                grip.x * part.xScale, grip.y * part.yScale, grip.z * part.zScale));
        Vector3f angles = rotation.getEulerAnglesZYX(new Vector3f());
        // The pivot is placed at the target minus the rotated, scaled grip offset, so the grip
        // lands exactly on the target. The result is converted back to pixels.
        part.setPos((float) (target.x - offset.x) * 16.0F,
                (float) (target.y - offset.y) * 16.0F,
                (float) (target.z - offset.z) * 16.0F);
        part.xRot = angles.x;
        part.yRot = angles.y;
        part.zRot = angles.z;
    }

    private static int side(Player player) {
        // +1 for a right main arm and -1 for a left one; it is used as a sign for x offsets
        // throughout.
        return player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
    }

    private static float partial() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }

    /** 以世界游戏时间加帧内插值作为动画时钟。 */
    private static double frameTime(Player player, float partial) {
        // Animation clock in game ticks with the frame fraction added, so start, release and now
        // values are directly comparable.
        return (double) player.level().getGameTime() + partial;
    }

    private static Animation active(Player player, float partial, boolean firstPerson) {
        // Ignores players in another level, spectators, dead players and players not holding the
        // chaotic sword, even when an animation is stored for them.
        if (player.level() != world || player.isSpectator() || !player.isAlive()
                || !player.getMainHandItem().is(DEContent.SWORD_CHAOTIC.get())) {
            return null;
        }
        Animation animation = ANIMATIONS.get(player.getId());
        if (animation == null) {
            return null;
        }
        if (!animation.released()) {
            return animation;
        }
        float sweep = firstPerson ? ExecutionSwordPose.FIRST_PERSON_SLASH_TICKS : ExecutionSwordPose.SLASH_TICKS;
        // A released animation stays live for the sweep length plus 3 ticks, using the first- or
        // third-person sweep as asked.
        if (frameTime(player, partial) - animation.release < sweep + 3.0F) {
            return animation;
        }
        return null;
    }

    private static ExecutionSwordPose.Frame solveThirdPerson(Player player, Animation animation,
            ExecutionSwordPose.Pose vanilla, float shoulderHeight, float partial) {
        SwordMotion motion = motion(player, animation, partial);
        return ExecutionSwordPose.solveThirdPerson(vanilla, motion.aim(), side(player),
                shoulderHeight, motion.raiseAge(), motion.slashAge());
    }

    private record SwordMotion(ExecutionSlashGeometry.Aim aim, float raiseAge, float slashAge) {}

    private static SwordMotion motion(Player player, Animation animation, float partial) {
        boolean released = animation.released();
        double now = frameTime(player, partial);
        // Before release, the aim follows the live view direction and, for the local player only,
        // the current adjustment; after release it is frozen at the release values.
        ExecutionSlashGeometry.Adjustment adjustment = released ? animation.adjustment
                : player == Minecraft.getInstance().player ? ClientTickHandler.executionAdjustment()
                : ExecutionSlashGeometry.Adjustment.NONE;
        ExecutionSlashGeometry.Aim aim = ExecutionSlashGeometry.aim(animation.startYaw,
                animation.startPitch, released ? animation.releaseYaw : player.getYRot(),
                released ? animation.releasePitch : player.getXRot(), player.getMainArm(), adjustment);
        // raiseAge is the charge time, frozen at release. slashAge is -1 while charging, so
        // callers treat positive values as slashing. Start 100, release 112 and now 113.5 give 12
        // and 1.5.
        float raiseAge = (float) ((released ? animation.release : now) - animation.start);
        float slashAge = released ? Math.max(0.0F, (float) (now - animation.release)) : -1.0F;
        return new SwordMotion(aim, raiseAge, slashAge);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // All per-frame pruning and rift rendering runs once per frame, at the after-particles
        // stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        syncWorld();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        // Drops animations whose entity is no longer in the level, or that were released more than
        // 10 game ticks ago.
        ANIMATIONS.entrySet().removeIf(entry -> mc.level.getEntity(entry.getKey()) == null
                || entry.getValue().released() && now - entry.getValue().release > 10);
        ExecutionRiftRenderer.render(event);
    }

    /**
     * Position-and-colour quads with a 1536-byte buffer, sorted on upload. Additive lightning
     * blending, depth test without depth write and no culling let the layered strips glow through
     * each other.
     */
    private static final RenderType RIBBON_TYPE = RenderType.create("dgmodules:execution_ribbon",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Segments per strip, trail length in ticks, head fraction of the trail, and base half-width
     * in pose units.
     */
    private static final int LEADING_EDGE_SEGMENTS = 6;
    private static final float LEADING_EDGE_TICKS = 0.9F;
    private static final float LEADING_EDGE_HEAD = 0.62F;
    private static final float LEADING_EDGE_WIDTH = 0.005F;

    /**
     * release is NaN while charging; a real value marks the release time, and the yaw, pitch and
     * adjustment fields are only meaningful after that.
     */
    private static final class Animation {
        private final int id;
        private final double start;
        private final float startYaw;
        private final float startPitch;
        private double release = Double.NaN;
        private float releaseYaw;
        private float releasePitch;
        private ExecutionSlashGeometry.Adjustment adjustment = ExecutionSlashGeometry.Adjustment.NONE;

        private Animation(int id, double start, float yaw, float pitch) {
            this.id = id;
            this.start = start;
            this.startYaw = yaw;
            this.startPitch = pitch;
        }

        private boolean released() {
            return !Double.isNaN(release);
        }

        /**
         * Overwrites unconditionally; callers check released() first so that release happens once.
         */
        private void release(double time, float yaw, float pitch,
                ExecutionSlashGeometry.Adjustment adjustment) {
            release = time;
            releaseYaw = yaw;
            releasePitch = pitch;
            this.adjustment = adjustment;
        }
    }
}
