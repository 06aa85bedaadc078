/*
 * Draws the slash trail that appears on the client after an execution strike. It is a glowing slit
 * on a plane a fixed distance in front of the local player's eyes, which grows along its length as
 * the sword sweep advances and then fades out with a few short sparks. onRelease stores one Rift
 * per player id in a shared static map, tagged with a charge id so that duplicates and cancels can
 * be matched. A third-person rift gets its slit at once. A first-person rift waits as pending
 * until render has captured the inverse camera matrix and calibrateFirstPerson projects the
 * blade's on-screen endpoints onto the plane; if that takes too long, the uncalibrated slit is
 * used. Each frame, render ages every rift in game ticks, drops finished or orphaned ones, and
 * emits layered quads through either the custom shader's render type or a colour-only type that
 * fakes the soft cross-section with alpha bands.
 */
package com.ixtavio.dgmodules.client.render;

import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;

/**
 * Subscribes on the client mod bus so that registerShaders receives the shader registration event.
 * The other entry points are plain static methods.
 */
@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ExecutionRiftRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation SHADER_ID = ResourceLocation.fromNamespaceAndPath(
            "dgmodules",
            "execution_rift"
    );
    /**
     * Initial buffer size, in bytes, passed to RenderType.create for both rift render types.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Half the uncalibrated slit's length in blocks, so the base slit spans 2.3 blocks. It also
     * caps the half length of an adjusted projected slit.
     */
    static final float HALF_LENGTH = 1.15F;
    static final float PEAK_HALF_WIDTH = 0.0375F;
    /**
     * Ticks over which a rift goes from full to zero opacity after its sweep completes.
     */
    static final float FADE_TICKS = 1.0F;
    /**
     * Half widths of the thin bright core and the wide faint glow. Together with PEAK_HALF_WIDTH
     * they size the three LAYERS.
     */
    static final float CORE_HALF_WIDTH = 0.006F;
    static final float GLOW_HALF_WIDTH = 0.09F;
    /**
     * Sparks sit at evenly spaced fractions 1/7 through 6/7 of the slit. Each Rift's sparkAges has
     * this many entries.
     */
    static final int SPARK_COUNT = 6;
    /**
     * Lifetime of each spark in ticks, counted from the age at which the sweep reaches its
     * position.
     */
    static final float SPARK_TICKS = 0.75F;
    /**
     * Length in blocks of the leading segment whose alpha ramps up by as much as 20 percent
     * towards the front.
     */
    private static final float HEAD_LENGTH = 0.12F;
    /**
     * Drawn in order: glow, middle, core. Each layer gives a half width, a base alpha and the
     * white mix passed to ExecutionBladeModel.trailColor.
     */
    private static final TrailLayer[] LAYERS = {
            new TrailLayer(GLOW_HALF_WIDTH, 0.20F, 0.0F),
            new TrailLayer(PEAK_HALF_WIDTH, 0.50F, 0.0F),
            new TrailLayer(CORE_HALF_WIDTH, 0.90F, 0.8F)
    };
    /**
     * Distance from the eye, along the aim, of the plane holding the slit. intersect also rejects
     * plane hits needing three times this distance or more.
     */
    private static final double PLANE_DEPTH = 1.4;
    private static final float MAX_TAPER = 0.12F;
    /**
     * Smallest clip-space w accepted for a projected endpoint, and the smallest interpolated depth
     * that advance will divide by.
     */
    private static final float MIN_PROJECTED_DEPTH = 0.05F;
    /**
     * Age in ticks after which an uncalibrated first-person rift is drawn with its base slit
     * instead.
     */
    private static final float CALIBRATION_FALLBACK_TICKS = 3.0F;
    /**
     * Maps the band coordinate in [-1, 1] to [-0.5, 0.5]. vertex then adds 0.5 to give a UV v in
     * [0, 1].
     */
    private static final float SHADER_V_HALF = 0.5F;
    private static final int SOFT_BANDS = 12;

    /**
     * Reset to null at the start of each registration, so a failed reload falls back to the
     * colour-only type. It is volatile because the registration callback writes it and the render
     * path reads it.
     */
    private static volatile ShaderInstance shader;
    /**
     * Built once a shader exists. It reads the shader through currentShader, so a reloaded shader
     * is used without rebuilding the type.
     */
    private static RenderType shaderType;
    private static RenderType fallbackType;

    /**
     * Holds at most one rift per player entity id. A later release by the same player replaces the
     * entry.
     */
    private static final Map<Integer, Rift> RIFTS = new HashMap<>();
    /**
     * Entity ids only mean something within one level, so syncWorld clears the map whenever this
     * level changes.
     */
    private static ClientLevel world;
    /**
     * The one first-person rift still waiting for calibration, or null. The latest first-person
     * release overwrites it.
     */
    private static Rift pending;

    private ExecutionRiftRenderer() {
    }

    /**
     * If the program cannot be read, the constructor throws IOException. shader then stays null,
     * shaderType returns null, and render uses the fallback type.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        shader = null;
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            SHADER_ID,
                            DefaultVertexFormat.POSITION_TEX_COLOR
                    ),
                    loaded -> shader = loaded
            );
        } catch (IOException exception) {
            LOGGER.warn("Unable to load the execution rift shader; using colour-only fallback", exception);
        }
    }

    /**
     * A null result is how render knows to use the fallback type.
     */
    private static RenderType shaderType() {
        if (shader == null) {
            return null;
        }
        if (shaderType == null) {
            shaderType = riftType(
                    "dgmodules:execution_rift",
                    DefaultVertexFormat.POSITION_TEX_COLOR,
                    new RenderStateShard.ShaderStateShard(ExecutionRiftRenderer::currentShader)
            );
        }
        return shaderType;
    }

    /**
     * Uses the vanilla lightning shader with a position-and-colour format, so vertex must not
     * write UVs for this type.
     */
    private static RenderType fallbackType() {
        if (fallbackType == null) {
            fallbackType = riftType(
                    "dgmodules:execution_rift_fallback",
                    DefaultVertexFormat.POSITION_COLOR,
                    RenderStateShard.RENDERTYPE_LIGHTNING_SHADER
            );
        }
        return fallbackType;
    }

    /**
     * Shared state for both types: lightning blending, depth tested but not written (colour-only
     * write mask), no culling so the slit shows from both sides, drawn into the particles target.
     * The two booleans are the crumbling and sort-on-upload flags.
     */
    private static RenderType riftType(
            String name,
            VertexFormat format,
            RenderStateShard.ShaderStateShard shaderState
    ) {
        return RenderType.create(
                name,
                format,
                VertexFormat.Mode.QUADS,
                BUFFER_SIZE,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(shaderState)
                        .setTextureState(RenderStateShard.NO_TEXTURE)
                        .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setOutputState(RenderStateShard.PARTICLES_TARGET)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false)
        );
    }

    private static ShaderInstance currentShader() {
        return shader;
    }

    /**
     * Leaves world null, so the next syncWorld adopts whatever level is current.
     */
    static void clearWorld() {
        RIFTS.clear();
        pending = null;
        world = null;
    }

    /**
     * Compares by identity, so both leaving a level (null) and switching to another level empty
     * the map before it is used.
     */
    private static void syncWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (world == current) {
            return;
        }

        clearWorld();
        world = current;
    }

    /**
     * Only the local player's rifts are kept. A repeat call for a charge whose rift is still
     * mapped is ignored. In third person the base slit is final at once; in first person the rift
     * stays unsettled and becomes pending.
     */
    static void onRelease(
            int playerId,
            int chargeId,
            Player player,
            ExecutionSlashGeometry.Aim aim,
            double releaseTick,
            boolean firstPerson
    ) {
        // Sync first so that an id from an earlier level is not matched against a stale entry.
        syncWorld();
        if (
                world == null
                        || player == null
                        || player != Minecraft.getInstance().player
        ) {
            return;
        }

        Rift live = RIFTS.get(playerId);
        if (live != null && live.chargeId == chargeId) {
            return;
        }

        // Checking after normalizing drops a non-finite or near-zero look rather than building a
        // rift at the eye.
        Vec3 look = aim.look().normalize();
        if (!finite(look) || look.lengthSqr() < 1.0E-8) {
            return;
        }
        // For example, eyes looking along +x put the plane centre 1.4 blocks further along x at
        // eye height.
        Vec3 center = player.getEyePosition().add(look.scale(PLANE_DEPTH));
        Rift rift =
                new Rift(
                        chargeId,
                        releaseTick,
                        firstPerson,
                        aim.adjustment().active(),
                        center,
                        look,
                        basis(center, aim, look)
                );
        // Settling here makes completionAge and sparkAges valid from the first drawn frame.
        if (!firstPerson) {
            settle(rift, rift.base);
        }
        if (rift.slit == null) {
            pending = rift;
        }
        RIFTS.put(playerId, rift);
    }

    /**
     * Builds the uncalibrated slit centred on the plane. axis is the swipe with its component
     * along the look removed, and across is perpendicular to swipe and look. When those vanish,
     * both fall back to look crossed with world up, or with world x when looking straight up or
     * down. w0 and w1 of 1 mean advance applies no perspective correction.
     */
    private static Slit basis(Vec3 center, ExecutionSlashGeometry.Aim aim, Vec3 look) {
        Vec3 across = aim.swipe().cross(look);
        if (across.lengthSqr() < 1.0E-8) {
            across = look.cross(new Vec3(0.0, 1.0, 0.0));
            if (across.lengthSqr() < 1.0E-8) {
                across = look.cross(new Vec3(1.0, 0.0, 0.0));
            }
        }
        across = across.normalize();
        // For example, look (0,0,1) and swipe (1,0,1) have a dot product of 1, leaving axis
        // (1,0,0).
        Vec3 axis = aim.swipe().subtract(look.scale(aim.swipe().dot(look)));
        if (axis.lengthSqr() < 1.0E-8) {
            axis = look.cross(new Vec3(0.0, 1.0, 0.0));
        }
        if (axis.lengthSqr() < 1.0E-8) {
            axis = look.cross(new Vec3(1.0, 0.0, 0.0));
        }
        axis = axis.normalize();
        return new Slit(
                center.subtract(axis.scale(HALF_LENGTH)),
                axis,
                across,
                HALF_LENGTH,
                1.0F,
                1.0F
        );
    }

    /**
     * Requiring the same charge keeps a late cancel from removing a newer rift of the same player.
     */
    static void onCancel(int playerId, int chargeId) {
        Rift rift = RIFTS.get(playerId);
        if (rift == null || rift.chargeId != chargeId) {
            return;
        }
        RIFTS.remove(playerId);
        if (pending == rift) {
            pending = null;
        }
    }

    /**
     * Returns false in any camera mode other than first person, matching render, which only
     * captures the inverse matrix in first person.
     */
    static boolean awaitingCalibration(int chargeId) {
        Rift rift = pending;
        return rift != null
                && rift.chargeId == chargeId
                && Minecraft.getInstance().options.getCameraType().isFirstPerson();
    }

    /**
     * A render frame in first person must first have stored the inverse matrix and camera on the
     * rift; until then the call returns and pending is kept. After that, pending is cleared before
     * the inputs are checked. A null or unprojectable blade is therefore not retried, and render
     * later settles the base slit instead.
     */
    static void calibrateFirstPerson(int chargeId, Matrix4f clip, Vec3 from, Vec3 to) {
        Rift rift = pending;
        if (rift == null || rift.chargeId != chargeId) {
            return;
        }
        if (rift.inverse == null || rift.camera == null) {
            return;
        }
        pending = null;
        if (clip == null || from == null || to == null) {
            return;
        }

        Slit projected = project(rift, clip, from, to);
        if (projected == null) {
            return;
        }
        settle(rift, projected);
        rift.inverse = null;
        rift.camera = null;
    }

    // Maps the first-person blade endpoints from clip space onto the world plane in front of the camera.
    private static Slit project(Rift rift, Matrix4f clip, Vec3 from, Vec3 to) {
        if (!finite(from) || !finite(to)) {
            return null;
        }
        // clip maps the blade endpoints to clip space. A w near or below zero puts the point
        // behind the camera, where the perspective divide is meaningless.
        Vector4f clipFrom = clip.transform(
                new Vector4f((float) from.x, (float) from.y, (float) from.z, 1.0F)
        );
        Vector4f clipTo = clip.transform(
                new Vector4f((float) to.x, (float) to.y, (float) to.z, 1.0F)
        );
        if (
                !finite(clipFrom)
                        || !finite(clipTo)
                        || clipFrom.w <= 1.0E-4F
                        || clipTo.w <= 1.0E-4F
        ) {
            return null;
        }

        // Depth of the plane along the aim as seen from the captured camera. The negated
        // comparison also rejects NaN.
        double distance = rift.planeCenter.subtract(rift.camera).dot(rift.aimLook);
        if (!(distance > 1.0E-3)) {
            return null;
        }

        // The perspective divide yields normalized device coordinates, which planeHit casts back
        // onto the plane.
        Vec3 hitA = planeHit(rift, clipFrom.x / clipFrom.w, clipFrom.y / clipFrom.w, distance);
        Vec3 hitB = planeHit(rift, clipTo.x / clipTo.w, clipTo.y / clipTo.w, distance);
        if (hitA == null || hitB == null) {
            return null;
        }

        Vec3 delta = hitB.subtract(hitA);
        double distanceAB = delta.length();
        if (!Double.isFinite(distanceAB) || distanceAB < 1.0E-3) {
            return null;
        }
        // axis runs from the first endpoint's hit to the second. across lies in the plane,
        // perpendicular to both axis and the aim.
        Vec3 axis = delta.scale(1.0 / distanceAB);
        Vec3 across = axis.cross(rift.aimLook);
        if (across.lengthSqr() < 1.0E-6) {
            return null;
        }
        across = across.normalize();

        Vec3 start = hitA;
        double halfLength = distanceAB * 0.5;
        float startU = 0.0F;
        float endU = 1.0F;
        // An adjusted aim re-centres the slit on the point under the screen centre. Its half
        // length is limited by the nearer endpoint and by HALF_LENGTH, and the covered part of
        // hitA..hitB is kept as startU..endU. Example: distanceAB 3 and centerU 0.5 give room 1.5,
        // halfLength 1.15, startU about 0.117 and endU about 0.883.
        if (rift.adjusted) {
            Vec3 center = planeHit(rift, 0.0F, 0.0F, distance);
            if (center == null) {
                return null;
            }
            double centerU = center.subtract(hitA).dot(axis) / distanceAB;
            if (!Double.isFinite(centerU)) {
                return null;
            }
            double room = Math.min(centerU, 1.0 - centerU) * distanceAB;
            if (room <= 0.0 || !Double.isFinite(room)) {
                return null;
            }
            halfLength = Math.min(HALF_LENGTH, room);
            if (!Double.isFinite(halfLength) || halfLength < 1.0E-3) {
                return null;
            }
            start = center.subtract(axis.scale(halfLength));
            startU = (float) ((centerU * distanceAB - halfLength) / distanceAB);
            endU = (float) ((centerU * distanceAB + halfLength) / distanceAB);
        }
        if (!Double.isFinite(halfLength) || halfLength < 1.0E-3) {
            return null;
        }

        Slit slit =
                new Slit(
                        start,
                        axis,
                        across,
                        (float) halfLength,
                        clipFrom.w,
                        clipTo.w,
                        startU,
                        endU
                );
        // w0 and w1 keep the endpoints' clip w for advance. Either endpoint closer than
        // MIN_PROJECTED_DEPTH rejects the whole projection.
        return slit.finite() && clipFrom.w >= MIN_PROJECTED_DEPTH && clipTo.w >= MIN_PROJECTED_DEPTH
                ? slit
                : null;
    }

    /**
     * Casts a ray from the captured camera through an NDC point and returns where it meets the
     * plane, or null.
     */
    private static Vec3 planeHit(Rift rift, float x, float y, double distance) {
        Vec3 ray = unproject(rift.inverse, x, y);
        return ray == null ? null : intersect(rift.camera, ray, rift.aimLook, distance);
    }

    /**
     * Only the direction is needed. Points on the near and far clip planes (z -1 and 1) are
     * differenced, so any translation in the inverse cancels out.
     */
    private static Vec3 unproject(Matrix4f inverse, float x, float y) {
        Vec3 near = unprojectPoint(inverse, x, y, -1.0F);
        Vec3 far = unprojectPoint(inverse, x, y, 1.0F);
        if (near == null || far == null) {
            return null;
        }
        Vec3 ray = far.subtract(near);
        return finite(ray) && ray.lengthSqr() > 1.0E-9 ? ray.normalize() : null;
    }

    private static Vec3 unprojectPoint(Matrix4f inverse, float x, float y, float z) {
        Vector4f point = new Vector4f(x, y, z, 1.0F).mul(inverse);
        if (!finite(point) || Math.abs(point.w) < 1.0E-6F) {
            return null;
        }
        return new Vec3(point.x / point.w, point.y / point.w, point.z / point.w);
    }

    /**
     * Solves eye + direction * s for the point at the given depth along aimLook, so s = distance /
     * along. With distance 1.4, along 0.5 gives s = 2.8, which is kept. Along 0.3 gives about
     * 4.67, which is at least 4.2 and is rejected.
     */
    private static Vec3 intersect(Vec3 eye, Vec3 direction, Vec3 aimLook, double distance) {
        double along = direction.dot(aimLook);
        if (!(along > 1.0E-4)) {
            return null;
        }

        double scale = distance / along;
        if (scale >= PLANE_DEPTH * 3.0 || !Double.isFinite(scale)) {
            return null;
        }

        Vec3 hit = eye.add(direction.scale(scale));
        return finite(hit) ? hit : null;
    }

    /**
     * Ages use the level's game time plus the partial tick, the same clock as releaseTick. One
     * render type serves the whole frame, and the finally block pops the pose and flushes exactly
     * that type even if drawing throws.
     */
    static void render(RenderLevelStageEvent event) {
        if (RIFTS.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        float partial = event.getPartialTick()
                .getGameTimeDeltaPartialTick(false);
        double now = (double) mc.level.getGameTime() + partial;
        RenderType shaderPass = shaderType();
        RenderType fallbackPass = shaderPass == null ? fallbackType() : null;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers()
                .bufferSource();
        VertexConsumer consumer = buffers.getBuffer(
                shaderPass != null ? shaderPass : fallbackPass
        );
        boolean useShader = shaderPass != null;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        Rift waiting = pending;
        // The inverse of projection times model-view times the current pose is captured before the
        // camera translation below is pushed. calibrateFirstPerson needs it to cast screen points
        // into the world.
        if (waiting != null && mc.options.getCameraType().isFirstPerson()) {
            Matrix4f inverse =
                    new Matrix4f(event.getProjectionMatrix())
                            .mul(RenderSystem.getModelViewMatrix())
                            .mul(pose.last().pose())
                            .invert();
            // A singular matrix inverts to non-finite values, which are not stored, so the rift
            // keeps waiting.
            if (inverse.isFinite()) {
                waiting.inverse = inverse;
                waiting.camera = camera;
            }
        }

        pose.pushPose();
        // Rift geometry is in world coordinates, so this translation draws it relative to the
        // camera.
        pose.translate(-camera.x, -camera.y, -camera.z);
        Matrix4f matrix = pose.last().pose();
        try {
            Iterator<Map.Entry<Integer, Rift>> iterator = RIFTS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Rift> entry = iterator.next();
                Rift rift = entry.getValue();
                if (
                        !(mc.level.getEntity(entry.getKey()) instanceof Player)
                ) {
                    iterator.remove();
                    if (pending == rift) {
                        pending = null;
                    }
                    continue;
                }

                // A release tick ahead of the current time keeps the rift without drawing it yet.
                float age = (float) (now - rift.releaseTick);
                if (age < 0.0F) {
                    continue;
                }

                // An unsettled rift lives for the full sweep plus the fade, for example 3 + 1
                // ticks in first person. The fallback below settles it at age 3.
                float finish =
                        rift.slit == null ? sweepEnd(rift) : rift.completionAge;
                if (age >= finish + FADE_TICKS) {
                    iterator.remove();
                    if (pending == rift) {
                        pending = null;
                    }
                    continue;
                }

                // Calibration never arrived: fall back to the uncalibrated slit.
                if (rift.slit == null) {
                    if (age < CALIBRATION_FALLBACK_TICKS) {
                        continue;
                    }
                    settle(rift, rift.base);
                    rift.inverse = null;
                    rift.camera = null;
                    if (pending == rift) {
                        pending = null;
                    }
                }
                drawRift(consumer, matrix, rift, age, useShader);
            }
        } finally {
            pose.popPose();
            if (useShader) {
                buffers.endBatch(shaderPass);
            } else {
                buffers.endBatch(fallbackPass);
            }
        }
    }

    /**
     * Fixing completionAge and the spark ages here means drawing only has to compare ages. Spark i
     * is placed at fraction (i + 1) / 7 of the slit.
     */
    private static void settle(Rift rift, Slit slit) {
        rift.slit = slit;
        rift.completionAge =
                ageAt(rift, slit, 1.0F);
        for (int i = 0; i < SPARK_COUNT; i++) {
            rift.sparkAges[i] =
                    ageAt(
                            rift,
                            slit,
                            (i + 1.0F) / (SPARK_COUNT + 1.0F)
                    );
        }
    }

    // Binary search for the age at which the sweep reaches the given progress along the slit.
    private static float ageAt(Rift rift, Slit slit, float progress) {
        // Assumes progress never decreases with age. Twenty halvings of [0, 3] leave an error
        // under 3e-6 ticks. If the progress is never reached, the result stays at sweepEnd.
        float low = 0.0F;
        float high = sweepEnd(rift);
        for (int i = 0; i < 20; i++) {
            float middle = (low + high) * 0.5F;
            if (advance(slit, sweep(rift, middle)) >= progress) {
                high = middle;
            } else {
                low = middle;
            }
        }
        return high;
    }

    /**
     * Full sweep duration in ticks. It also bounds the search in ageAt.
     */
    private static float sweepEnd(Rift rift) {
        return rift.firstPerson
                ? 3.0F
                : 6.0F;
    }

    /**
     * Full until completionAge, then falls linearly to zero over FADE_TICKS. For example,
     * completionAge 2.5 and age 3.0 give 0.5.
     */
    private static float opacity(Rift rift, float age) {
        return rift.slit == null
                ? 0.0F
                : 1.0F - Mth.clamp(
                (age - rift.completionAge) / FADE_TICKS,
                0.0F,
                1.0F
        );
    }

    /**
     * Returns 0 when there is no local player, no rift for them, or a different charge.
     */
    static float leadingEdgeOpacity(int chargeId, float age) {
        LocalPlayer player = Minecraft.getInstance().player;
        Rift rift = player == null ? null : RIFTS.get(player.getId());
        return rift != null && rift.chargeId == chargeId ? opacity(rift, age) : 0.0F;
    }

    /**
     * The drawn length end follows the sweep through advance, so the trail grows from the slit
     * start. Each layer is a rising taper, a flat middle at peak width, and a falling taper to a
     * point. Example: length 2.3 and end 0.3 give taper min(0.12, 0.1, 0.77) = 0.1, so spans 0 to
     * 0.1, 0.1 to 0.2 and 0.2 to 0.3.
     */
    private static void drawRift(
            VertexConsumer consumer,
            Matrix4f matrix,
            Rift rift,
            float age,
            boolean useShader
    ) {
        Slit slit = rift.slit;
        if (slit == null) {
            return;
        }
        float fade = opacity(rift, age);
        float length = slit.halfLength * 2.0F;
        float end =
                length * advance(slit, sweep(rift, age));
        if (end <= 1.0E-3F || fade <= 0.0F) {
            return;
        }

        float taper =
                Math.min(
                        MAX_TAPER,
                        Math.min(end / 3.0F, length / 3.0F)
                );
        for (TrailLayer layer : LAYERS) {
            float peak = layer.halfWidth;
            drawSpan(
                    consumer,
                    matrix,
                    slit,
                    layer,
                    0.0F,
                    taper,
                    0.0F,
                    peak,
                    length,
                    end,
                    fade,
                    useShader
            );
            if (end - taper > taper) {
                drawSpan(
                        consumer,
                        matrix,
                        slit,
                        layer,
                        taper,
                        end - taper,
                        peak,
                        peak,
                        length,
                        end,
                        fade,
                        useShader
                );
            }
            drawSpan(
                    consumer,
                    matrix,
                    slit,
                    layer,
                    end - taper,
                    end,
                    peak,
                    0.0F,
                    length,
                    end,
                    fade,
                    useShader
            );
        }
        drawSparks(consumer, matrix, rift, age, useShader);
    }

    /**
     * Draws one span of one layer, with width interpolated linearly between its ends. U values are
     * fractions of the whole slit length, so shader coordinates run on unbroken across spans.
     */
    private static void drawSpan(
            VertexConsumer consumer,
            Matrix4f matrix,
            Slit slit,
            TrailLayer layer,
            float from,
            float to,
            float startWidth,
            float endWidth,
            float length,
            float end,
            float fade,
            boolean useShader
    ) {
        if (to <= from) {
            return;
        }

        // Split spans crossing the head so the brightened head segment starts exactly at its boundary.
        float headStart = Math.max(0.0F, end - HEAD_LENGTH);
        if (from < headStart && to > headStart) {
            float width =
                    Mth.lerp(
                            (headStart - from) / (to - from),
                            startWidth,
                            endWidth
                    );
            drawSpan(
                    consumer,
                    matrix,
                    slit,
                    layer,
                    from,
                    headStart,
                    startWidth,
                    width,
                    length,
                    end,
                    fade,
                    useShader
            );
            drawSpan(
                    consumer,
                    matrix,
                    slit,
                    layer,
                    headStart,
                    to,
                    width,
                    endWidth,
                    length,
                    end,
                    fade,
                    useShader
            );
            return;
        }

        // Alpha is scaled by 1 up to headStart, rising to 1.2 at the front. The core at 0.9 with
        // full fade reaches 1.08 at the tip, which vertex clamps to 1.
        float alpha0 =
                layer.alpha
                        * fade
                        * (1.0F
                        + 0.20F
                        * Mth.clamp(
                        (from - headStart) / HEAD_LENGTH,
                        0.0F,
                        1.0F
                ));
        float alpha1 =
                layer.alpha
                        * fade
                        * (1.0F
                        + 0.20F
                        * Mth.clamp(
                        (to - headStart) / HEAD_LENGTH,
                        0.0F,
                        1.0F
                ));
        drawProfile(
                consumer,
                matrix,
                slit.across,
                slit.start.add(slit.axis.scale(from)),
                slit.start.add(slit.axis.scale(to)),
                startWidth,
                endWidth,
                from / length,
                to / length,
                ExecutionBladeModel.trailColor(layer.whiteMix),
                alpha0,
                alpha1,
                useShader
        );
    }

    /**
     * Each spark shows for SPARK_TICKS from its precomputed age, with t running from 0 to 1. Its
     * side, length (0.04 to 0.12), width (0.001 to 0.002), drift and colour come from sparkNoise
     * per charge and index, so they stay stable across frames.
     */
    private static void drawSparks(
            VertexConsumer consumer,
            Matrix4f matrix,
            Rift rift,
            float age,
            boolean useShader
    ) {
        Slit slit = rift.slit;
        float fade = opacity(rift, age);
        if (slit == null || fade <= 0.0F) {
            return;
        }

        for (int i = 0; i < SPARK_COUNT; i++) {
            float elapsed = age - rift.sparkAges[i];
            if (elapsed < 0.0F || elapsed >= SPARK_TICKS) {
                continue;
            }

            float t = elapsed / SPARK_TICKS;
            float side =
                    sparkNoise(rift.chargeId, i, 0) < 0.5F ? -1.0F : 1.0F;
            float span =
                    0.04F + 0.08F * sparkNoise(rift.chargeId, i, 1);
            float width =
                    0.001F + 0.001F * sparkNoise(rift.chargeId, i, 2);
            // The offset starts 0.018 off the slit and drifts outward by 0.025 to 0.065 over the
            // spark's life.
            float offset =
                    side
                            * (0.018F
                            + (0.025F + 0.040F
                            * sparkNoise(rift.chargeId, i, 3))
                            * t);
            // Uses the same fraction as the spark's age in settle, then slides back 0.035 over its
            // life.
            float along =
                    slit.halfLength
                            * 2.0F
                            * (i + 1.0F)
                            / (SPARK_COUNT + 1.0F)
                            - 0.035F * t;
            Vec3 head =
                    slit.start
                            .add(slit.axis.scale(along))
                            .add(slit.across.scale(offset));
            // The tail lies span behind the head and slightly further out on the same side,
            // forming a slanted streak.
            Vec3 tail =
                    head.subtract(slit.axis.scale(span))
                            .add(
                                    slit.across.scale(
                                            side * 0.012F
                                    )
                            );
            // Width and alpha rise from zero at the tail to full at 80 percent, then fall to zero
            // at the head. The peak alpha is 0.85 times (1 - t) times the rift's fade.
            Vec3 middle = tail.lerp(head, 0.80);
            int color =
                    ExecutionBladeModel.trailColor(
                            0.30F + 0.40F
                                    * sparkNoise(rift.chargeId, i, 4)
                    );
            float alpha = 0.85F * (1.0F - t) * fade;
            drawProfile(
                    consumer,
                    matrix,
                    slit.across,
                    tail,
                    middle,
                    0.0F,
                    width,
                    0.0F,
                    0.80F,
                    color,
                    0.0F,
                    alpha,
                    useShader
            );
            drawProfile(
                    consumer,
                    matrix,
                    slit.across,
                    middle,
                    head,
                    width,
                    0.0F,
                    0.80F,
                    1.0F,
                    color,
                    alpha,
                    0.0F,
                    useShader
            );
        }
    }

    // Deterministic integer hash mapped to [0, 1], so sparks look the same every frame.
    private static float sparkNoise(int chargeId, int index, int salt) {
        int seed =
                chargeId * -1_640_531_527
                        ^ index * -2_048_144_789
                        ^ salt * -1_028_477_387;
        seed = (seed ^ (seed >>> 16)) * 0x7feb_352d;
        seed = (seed ^ (seed >>> 15)) * 0x846c_a68b;
        // The top 24 bits fit a float exactly, so the largest value divides to exactly 1.0.
        return ((seed ^ (seed >>> 16)) >>> 8) / 16_777_215.0F;
    }

    /**
     * ageAt and drawRift pass this value to advance, which clamps it to a fraction of the slit.
     */
    private static float sweep(Rift rift, float age) {
        return rift.firstPerson
                ? ExecutionSwordPose.position(
                ExecutionSwordPose.firstPersonSweep(age)
        )
                : ExecutionSwordPose.thirdPersonSweep(age);
    }

    // Converts sweep progress to slit progress, correcting for perspective and the visible sub-range.
    private static float advance(Slit slit, float t) {
        float raw = t;
        // Projected slits carry the endpoints' clip w. The formula t * w1 / lerp(t, w0, w1) turns
        // screen-linear progress into the matching world fraction between the endpoints. For
        // example, w0 0.5, w1 1 and t 0.5 give depth 0.75 and u of about 0.667.
        if (slit.w0 != 1.0F || slit.w1 != 1.0F) {
            float depth = Mth.lerp(t, slit.w0, slit.w1);
            if (depth >= MIN_PROJECTED_DEPTH) {
                float u = t * slit.w1 / depth;
                if (Float.isFinite(u)) {
                    raw = Mth.clamp(u, 0.0F, 1.0F);
                }
            }
        }
        // Rescales to the part startU..endU that the slit covers; for example, startU 0.2, endU
        // 0.8 and raw 0.5 give 0.5. A degenerate range leaves raw unscaled.
        float span = slit.endU - slit.startU;
        if (!Float.isFinite(span) || span <= 1.0E-4F) {
            return raw;
        }
        return Mth.clamp(
                (raw - slit.startU) / span,
                0.0F,
                1.0F
        );
    }

    /**
     * With the shader, one quad is drawn and the shader shapes the cross-section from v. Otherwise
     * SOFT_BANDS strips let per-vertex alpha approximate that shape. With 12 bands, band 0 covers
     * -1 to about -0.833.
     */
    private static void drawProfile(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 across,
            Vec3 from,
            Vec3 to,
            float startWidth,
            float endWidth,
            float startU,
            float endU,
            int color,
            float alpha0,
            float alpha1,
            boolean useShader
    ) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int blue = color & 0xff;
        int bands = useShader ? 1 : SOFT_BANDS;
        for (int i = 0; i < bands; i++) {
            float low = -1.0F + 2.0F * i / bands;
            float high = -1.0F + 2.0F * (i + 1.0F) / bands;
            quad(
                    consumer,
                    matrix,
                    across,
                    from,
                    to,
                    startWidth,
                    endWidth,
                    startU,
                    endU,
                    low,
                    high,
                    r,
                    g,
                    blue,
                    alpha0,
                    alpha1,
                    useShader
            );
        }
    }

    /**
     * Each corner is offset from the centre line along across by width times the band coordinate,
     * so the band range -1 to 1 spans the full width.
     */
    private static void quad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 across,
            Vec3 from,
            Vec3 to,
            float startWidth,
            float endWidth,
            float startU,
            float endU,
            float vLow,
            float vHigh,
            int r,
            int g,
            int blue,
            float alpha0,
            float alpha1,
            boolean useUv
    ) {
        Vec3 aLow = from.add(across.scale(startWidth * vLow));
        Vec3 bLow = to.add(across.scale(endWidth * vLow));
        Vec3 bHigh = to.add(across.scale(endWidth * vHigh));
        Vec3 aHigh = from.add(across.scale(startWidth * vHigh));
        vertex(
                consumer,
                matrix,
                aLow,
                startU,
                vLow * SHADER_V_HALF,
                r,
                g,
                blue,
                alpha0,
                useUv
        );
        vertex(
                consumer,
                matrix,
                bLow,
                endU,
                vLow * SHADER_V_HALF,
                r,
                g,
                blue,
                alpha1,
                useUv
        );
        vertex(
                consumer,
                matrix,
                bHigh,
                endU,
                vHigh * SHADER_V_HALF,
                r,
                g,
                blue,
                alpha1,
                useUv
        );
        vertex(
                consumer,
                matrix,
                aHigh,
                startU,
                vHigh * SHADER_V_HALF,
                r,
                g,
                blue,
                alpha0,
                useUv
        );
    }

    /**
     * The fallback format has no UV element, so UVs are written only with the shader.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 point,
            float u,
            float v,
            int r,
            int g,
            int blue,
            float alpha,
            boolean useUv
    ) {
        VertexConsumer builder =
                consumer.addVertex(
                        matrix,
                        (float) point.x,
                        (float) point.y,
                        (float) point.z
                );
        // Clamped because head brightening can push alpha above 1.
        alpha = Mth.clamp(alpha, 0.0F, 1.0F);
        if (useUv) {
            builder.setUv(
                    Mth.clamp(u, 0.0F, 1.0F),
                    v + SHADER_V_HALF
            );
        } else {
            // Without the shader, fake the soft cross-section by fading alpha towards the edges.
            float edgeFade = Math.max(0.0F, 1.0F - 4.0F * v * v);
            alpha *=
                    edgeFade
                            * edgeFade
                            * (0.65F + 0.35F * Mth.clamp(u, 0.0F, 1.0F));
        }
        // Alpha is truncated to a byte in 0 to 255.
        builder.setColor(r, g, blue, (int) (255.0F * alpha));
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x)
                && Double.isFinite(v.y)
                && Double.isFinite(v.z);
    }

    private static boolean finite(Vector4f v) {
        return Float.isFinite(v.x)
                && Float.isFinite(v.y)
                && Float.isFinite(v.z)
                && Float.isFinite(v.w);
    }

    /**
     * A straight slit on the rift plane. It holds the start point, a unit axis towards the far
     * end, a unit across direction, half the length, the clip w of the two blade endpoints (1 when
     * unprojected), and the U range of the endpoint segment it covers.
     */
    private record Slit(
            Vec3 start,
            Vec3 axis,
            Vec3 across,
            float halfLength,
            float w0,
            float w1,
            float startU,
            float endU
    ) {
        /**
         * Full U range, for a slit covering its whole defining segment.
         */
        Slit(
                Vec3 start,
                Vec3 axis,
                Vec3 across,
                float halfLength,
                float w0,
                float w1
        ) {
            this(
                    start,
                    axis,
                    across,
                    halfLength,
                    w0,
                    w1,
                    0.0F,
                    1.0F
            );
        }

        boolean finite() {
            return ExecutionRiftRenderer.finite(start)
                    && ExecutionRiftRenderer.finite(axis)
                    && ExecutionRiftRenderer.finite(across)
                    && Float.isFinite(halfLength)
                    && Float.isFinite(w0)
                    && Float.isFinite(w1)
                    && Float.isFinite(startU)
                    && Float.isFinite(endU);
        }
    }

    /**
     * Per-release state. completionAge and sparkAges only mean something once slit is set. inverse
     * and camera are filled by render while the rift is pending and cleared once a slit is chosen.
     */
    private static final class Rift {
        final int chargeId;
        final double releaseTick;
        final boolean firstPerson;
        /**
         * Taken from the aim adjustment; it makes project re-centre the slit on the screen centre.
         */
        final boolean adjusted;
        final Vec3 planeCenter;
        final Vec3 aimLook;
        /**
         * Uncalibrated slit from basis. It is used directly in third person and as the
         * first-person fallback.
         */
        final Slit base;
        Slit slit;
        float completionAge;
        final float[] sparkAges = new float[SPARK_COUNT];

        Matrix4f inverse;
        Vec3 camera;

        Rift(
                int chargeId,
                double releaseTick,
                boolean firstPerson,
                boolean adjusted,
                Vec3 planeCenter,
                Vec3 aimLook,
                Slit base
        ) {
            this.chargeId = chargeId;
            this.releaseTick = releaseTick;
            this.firstPerson = firstPerson;
            this.adjusted = adjusted;
            this.planeCenter = planeCenter;
            this.aimLook = aimLook;
            this.base = base;
        }
    }

    /**
     * One pass of the trail: half width at the peak, base alpha, and the white mix passed to
     * ExecutionBladeModel.trailColor.
     */
    private record TrailLayer(
            float halfWidth,
            float alpha,
            float whiteMix
    ) {
    }
}
