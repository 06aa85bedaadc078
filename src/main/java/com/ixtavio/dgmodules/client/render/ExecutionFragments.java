/*
 * Turns a server-reported cut on a living entity into two moving halves of its rendered model on
 * the client. queue records one Cut per entity id. The first capture, from replaceWorldModel or
 * from the AFTER_ENTITIES render pass, renders the entity once into an ExecutionMeshCapture,
 * splits that mesh along the cut plane, builds two Fragments and then hides the entity. tick ages
 * cuts, advances fragment motion and drops cuts that expired or failed, while render draws the
 * visible fragments relative to the camera. All state is static and is wiped whenever the client
 * level changes, and a cut that cannot be captured or stored falls back to a line of red dust
 * particles.
 */
package com.ixtavio.dgmodules.client.render;

import com.ixtavio.dgmodules.network.S2CExecutionCutEffect;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;
import org.slf4j.Logger;

@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ExecutionFragments {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fallback material for cap faces, the faces with no render type, used when
     * ExecutionChaosMaterial supplies none: a solid entity layer on the vanilla white texture, so
     * each vertex's colour alone decides the look.
     */
    private static final RenderType CAP_TYPE = RenderType.entitySolid(
            ResourceLocation.withDefaultNamespace("textures/misc/white.png"));
    /**
     * Initial byte size of the separate immediate buffer for chaos caps, which is created on the
     * first frame that has a chaos material and reused afterwards.
     */
    private static final int CHAOS_CAP_BUFFER_SIZE = 4096;
    private static MultiBufferSource.BufferSource chaosCapBuffers;
    private static final int MAX_CUTS = 16;
    /**
     * Limit on the combined vertex count of all stored fragments; capture checks each new split
     * against the room left and shows sparks instead when it does not fit.
     */
    private static final int MAX_STORED_VERTICES = 262144;
    /**
     * Ticks a cut lives, counted from queueing, before tick drops it; at 20 ticks per second this
     * is three seconds.
     */
    private static final int MAX_AGE = 60;
    /**
     * A cut with no fragments is dropped once its age passes this many ticks, even if no capture
     * was ever attempted.
     */
    private static final int CAPTURE_WINDOW = 5;
    private static final DustParticleOptions CUT_SPARK = new DustParticleOptions(
            new Vector3f(1.0F, 0.12F, 0.17F), 0.85F);
    /**
     * Active cuts keyed by entity id, in insertion order; at most MAX_CUTS entries and at most one
     * per entity, since queue ignores a second cut for an id already present.
     */
    private static final Map<Integer, Cut> CUTS = new LinkedHashMap<>();

    /**
     * Entities whose own model is replaced by fragments, compared by reference. A dead entity
     * stays in the set after its cut is removed, and tick drops it only once it is removed from
     * the level or is alive without a cut.
     */
    private static final Set<LivingEntity> HIDDEN = Collections.newSetFromMap(new IdentityHashMap<>());
    private static ClientLevel level;
    /**
     * Sum of Cut.vertices over the stored cuts: added in capture, subtracted in remove and reset
     * in setLevel.
     */
    private static int storedVertices;

    private ExecutionFragments() {}

    /**
     * Ignores the message when there is no level, when the id is not a living entity, or when that
     * entity is already hidden or already has a cut; it also ignores any non-finite vector or a
     * normal whose squared length is under 1e-8.
     */
    public static void queue(S2CExecutionCutEffect message) {
        ClientLevel current = Minecraft.getInstance().level;
        setLevel(current);
        if (current == null
                || !(current.getEntity(message.entityId()) instanceof LivingEntity source)
                || HIDDEN.contains(source)
                || CUTS.containsKey(source.getId())) {
            return;
        }
        Vec3 point = new Vec3(message.x(), message.y(), message.z());
        Vec3 normal = new Vec3(message.normalX(), message.normalY(), message.normalZ());
        Vec3 swipe = new Vec3(message.directionX(), message.directionY(), message.directionZ());
        if (!finite(point) || !finite(normal) || !finite(swipe) || normal.lengthSqr() < 1.0e-8) {
            return;
        }
        Cut cut = new Cut(source, point, normal.normalize(), swipe.normalize());
        // With the table full, the cut is not stored, but sparks still mark where it landed.
        if (CUTS.size() >= MAX_CUTS) {
            showCutSparks(cut);
            return;
        }
        CUTS.put(source.getId(), cut);
    }

    /**
     * Runs the single capture attempt for this entity's cut at the partial tick of the frame being
     * drawn, then reports whether the entity is now hidden. A cut whose stored entity is a
     * different object with the same id is skipped.
     */
    public static boolean replaceWorldModel(LivingEntity source, float partialTick) {
        setLevel(Minecraft.getInstance().level);
        Cut cut = CUTS.get(source.getId());
        if (cut != null && cut.source == source && cut.fragments == null && !cut.attempted) {
            capture(cut, partialTick);
        }
        return HIDDEN.contains(source);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        setLevel(Minecraft.getInstance().level);
        if (level == null) {
            return;
        }
        // Because of this rule, a dead entity stays hidden after its cut expires, so
        // replaceWorldModel keeps returning true for it.
        HIDDEN.removeIf(entity -> entity.isRemoved()
                || entity.isAlive() && !CUTS.containsKey(entity.getId()));
        Iterator<Cut> iterator = CUTS.values().iterator();
        while (iterator.hasNext()) {
            Cut cut = iterator.next();
            boolean dead = !cut.source.isAlive();
            if (dead) {
                cut.observedDeath = true;
            }
            // An entity seen dead and then alive again while still in the level is treated as
            // revived: it is shown again and its cut is discarded. Example: being dead on one tick
            // sets observedDeath, and being alive on the next tick removes the cut.
            if (!dead && cut.observedDeath && !cut.source.isRemoved()) {
                HIDDEN.remove(cut.source);
                remove(iterator, cut);
                continue;
            }
            // Age is increased before the check, so a cut is dropped on the 60th tick after it was
            // queued. A cut without fragments is dropped as soon as an attempt has produced
            // nothing, or after CAPTURE_WINDOW ticks with no attempt.
            if (++cut.age >= MAX_AGE
                    || (cut.fragments == null && (cut.attempted || cut.age > CAPTURE_WINDOW))) {
                remove(iterator, cut);
                continue;
            }
            if (cut.fragments != null) {
                for (Fragment fragment : cut.fragments) {
                    // Fragment motion advances once per client tick; render passes partialTick to
                    // position and rotation for the frames in between.
                    fragment.motion.tick(level);
                }
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        setLevel(minecraft.level);
        if (level == null || CUTS.isEmpty()) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource buffers = minecraft.renderBuffers().bufferSource();
        RenderType chaosCapType = ExecutionChaosMaterial.capType();
        VertexConsumer chaosCaps = null;
        // With a chaos material, cap faces go to a private immediate buffer instead of the shared
        // one, and it is flushed in the finally block right after the material time is set.
        if (chaosCapType != null) {
            if (chaosCapBuffers == null) {
                chaosCapBuffers = MultiBufferSource.immediate(new ByteBufferBuilder(CHAOS_CAP_BUFFER_SIZE));
            }
            chaosCaps = chaosCapBuffers.getBuffer(chaosCapType);
        }
        PoseStack pose = event.getPoseStack();
        try {
            for (Cut cut : CUTS.values()) {
                // Cuts that replaceWorldModel has not captured yet are captured here, at this
                // frame's partial tick.
                if (cut.fragments == null && !cut.attempted) {
                    capture(cut, partialTick);
                }
                if (cut.fragments == null) {
                    continue;
                }
                for (Fragment fragment : cut.fragments) {
                    // The frustum test grows the fragment bounds by 0.75 blocks on every side, so
                    // a half near the edge of view is not culled early.
                    if (!event.getFrustum().isVisible(fragment.motion.bounds().inflate(0.75))) {
                        continue;
                    }
                    fragment.render(pose, buffers, chaosCaps, camera, partialTick);
                }
            }
        } finally {
            // Runs even if a fragment throws, so the chaos buffer is flushed in the same frame.
            // The material time is game time in seconds with the partial tick added: game time 200
            // with partial tick 0.5 gives 10.025.
            if (chaosCaps != null) {
                float seconds = (float) (((double) level.getGameTime() + partialTick) / 20.0);
                ExecutionChaosMaterial.setTime(seconds);
                chaosCapBuffers.endBatch();
            }
        }
    }

    /**
     * attempted is set first, so a failure or early return is never retried, and tick drops the
     * cut on its next pass. An invisible entity gets neither fragments nor sparks.
     */
    private static void capture(Cut cut, float partialTick) {
        cut.attempted = true;
        LivingEntity source = cut.source;
        if (source.isInvisible()) {
            return;
        }
        if (source.isRemoved()) {
            showCutSparks(cut);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderer<? super LivingEntity> renderer =
                minecraft.getEntityRenderDispatcher().getRenderer(source);
        // Entity position interpolated to this frame. The model is rendered at the origin with
        // only the renderer's own offset, so captured vertices are relative to this point, and the
        // world cut point is shifted the same way before splitting.
        Vec3 position = new Vec3(
                Mth.lerp(partialTick, source.xOld, source.getX()),
                Mth.lerp(partialTick, source.yOld, source.getY()),
                Mth.lerp(partialTick, source.zOld, source.getZ()));
        int light = minecraft.getEntityRenderDispatcher().getPackedLightCoords(source, partialTick);
        PoseStack local = new PoseStack();
        Vec3 offset = renderer.getRenderOffset(source, partialTick);
        local.translate(offset.x, offset.y, offset.z);
        ExecutionMeshCapture capture = new ExecutionMeshCapture();
        // The real deathTime is saved and put back in finally, whether the render succeeds or
        // throws.
        int deathTime = source.deathTime;
        try {
            // Render the model as if the death animation had not started.
            source.deathTime = 0;
            float yaw = Mth.lerp(partialTick, source.yRotO, source.getYRot());
            renderer.render(source, yaw, partialTick, local, capture, light);
        } catch (RuntimeException exception) {
            LOGGER.debug("Execution mesh capture failed for renderer {}", renderer.getClass().getName(), exception);
            showCutSparks(cut);
            return;
        } finally {
            source.deathTime = deathTime;
        }
        ExecutionCutMesh.Split split = ExecutionCutMesh.splitModel(
                capture.finish(), cut.point.subtract(position), cut.normal);
        if (split == null) {
            showCutSparks(cut);
            return;
        }
        int vertices = vertexCount(split.positive()) + vertexCount(split.negative());
        // Written as a subtraction so the sum cannot overflow int. Example: with 260000 vertices
        // stored, a split of 3000 exceeds the 2144 left and is refused.
        if (vertices > MAX_STORED_VERTICES - storedVertices) {
            showCutSparks(cut);
            return;
        }
        // The positive half is built with side 1 and the negative half with side -1, and both
        // values are passed to their motion.
        cut.fragments = List.of(
                new Fragment(split.positive(), position, cut.normal, cut.swipe, 1),
                new Fragment(split.negative(), position, cut.normal, cut.swipe, -1));
        cut.vertices = vertices;
        storedVertices += vertices;
        HIDDEN.add(source);
    }

    /**
     * Seven dust particles in a line through the cut point, along the swipe with its component
     * along the normal removed, so the line lies in the cut plane. Width 0.6 gives half-width
     * 0.42, with sparks every 0.14 from -0.42 to 0.42; width 2 is clamped to 0.75.
     */
    private static void showCutSparks(Cut cut) {
        if (cut.source.isInvisible()) {
            return;
        }
        Vec3 axis = cut.swipe
                .subtract(cut.normal.scale(cut.swipe.dot(cut.normal)))
                .normalize();
        double halfWidth = Mth.clamp(cut.source.getBbWidth() * 0.7, 0.22, 0.75);
        for (int i = -3; i <= 3; i++) {
            Vec3 spark = cut.point.add(axis.scale(halfWidth * i / 3.0));
            level.addParticle(CUT_SPARK, spark.x, spark.y, spark.z, 0.0, 0.0, 0.0);
        }
    }

    private static int vertexCount(List<ExecutionCutMesh.Face> faces) {
        int count = 0;
        for (ExecutionCutMesh.Face face : faces) {
            count += face.vertices().size();
        }
        return count;
    }

    /**
     * Frees the cut's share of storedVertices, which is zero if it never captured; a dead source
     * is left hidden.
     */
    private static void remove(Iterator<Cut> iterator, Cut cut) {
        storedVertices -= cut.vertices;
        iterator.remove();
        if (cut.source.isAlive()) {
            HIDDEN.remove(cut.source);
        }
    }

    /**
     * Called at the top of every entry point. Changing to another world, or to none, discards all
     * cuts and hidden entities, since they belong to the old level.
     */
    private static void setLevel(ClientLevel current) {
        if (level == current) {
            return;
        }
        level = current;
        CUTS.clear();
        HIDDEN.clear();
        storedVertices = 0;
    }

    private static boolean finite(Vec3 vector) {
        return Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }

    /**
     * One cut from queueing until removal; vertices and fragments stay at zero and null unless a
     * capture succeeds.
     */
    private static final class Cut {
        final LivingEntity source;
        final Vec3 point;
        final Vec3 normal;
        final Vec3 swipe;
        int age;
        int vertices;
        boolean attempted;
        boolean observedDeath;
        List<Fragment> fragments;

        Cut(LivingEntity source, Vec3 point, Vec3 normal, Vec3 swipe) {
            this.source = source;
            this.point = point;
            this.normal = normal;
            this.swipe = swipe;
        }
    }

    /**
     * One half of a split model: its faces grouped by render type in first-seen order, and a
     * motion built from every vertex position of those faces.
     */
    private static final class Fragment {
        final ExecutionFragmentMotion motion;
        final Map<RenderType, List<ExecutionCutMesh.Face>> layers = new LinkedHashMap<>();

        Fragment(List<ExecutionCutMesh.Face> faces, Vec3 origin, Vec3 normal, Vec3 swipe, int side) {
            List<Vec3> points = new ArrayList<>();
            for (ExecutionCutMesh.Face face : faces) {
                layers.computeIfAbsent(face.type(), key -> new ArrayList<>()).add(face);
                for (ExecutionCutMesh.Vertex vertex : face.vertices()) {
                    points.add(vertex.position());
                }
            }
            this.motion = new ExecutionFragmentMotion(origin, points, normal, swipe, side);
        }

        void render(
                PoseStack pose,
                MultiBufferSource buffers,
                VertexConsumer chaosCaps,
                Vec3 camera,
                float partialTick) {
            pose.pushPose();
            try {
                // Places the mesh relative to the camera with its pivot at the interpolated motion
                // position, and rotates it about that pivot: translate, rotate, then move the
                // pivot to the origin.
                Vec3 offset = motion.position(partialTick).subtract(camera);
                Vec3 pivot = motion.pivot();
                pose.translate(offset.x, offset.y, offset.z);
                pose.mulPose(motion.rotation(partialTick));
                pose.translate(-pivot.x, -pivot.y, -pivot.z);
                PoseStack.Pose transform = pose.last();

                for (Map.Entry<RenderType, List<ExecutionCutMesh.Face>> entry : layers.entrySet()) {
                    RenderType layer = entry.getKey();
                    List<ExecutionCutMesh.Face> faces = entry.getValue();
                    // Faces with no render type come from the split, since the capture never
                    // records one. With a chaos material they go to the chaos buffer as triangles
                    // with position and UV only, a quad 0,1,2,3 becoming 0,1,2 and 0,2,3.
                    if (chaosCaps != null && layer == null) {
                        for (ExecutionCutMesh.Face face : faces) {
                            List<ExecutionCutMesh.Vertex> vertices = face.vertices();
                            emitChaos(chaosCaps, transform, vertices.get(0));
                            emitChaos(chaosCaps, transform, vertices.get(1));
                            emitChaos(chaosCaps, transform, vertices.get(2));
                            if (vertices.size() == 4) {
                                emitChaos(chaosCaps, transform, vertices.get(0));
                                emitChaos(chaosCaps, transform, vertices.get(2));
                                emitChaos(chaosCaps, transform, vertices.get(3));
                            }
                        }
                        continue;
                    }
                    if (layer == null) {
                        layer = CAP_TYPE;
                    }
                    VertexConsumer consumer = buffers.getBuffer(layer);
                    // In a QUADS layer a three-vertex face is padded by repeating its last vertex
                    // into a degenerate quad; in a triangle layer a four-vertex face is split into
                    // two triangles.
                    boolean quads = layer.mode() == VertexFormat.Mode.QUADS;
                    for (ExecutionCutMesh.Face face : faces) {
                        List<ExecutionCutMesh.Vertex> vertices = face.vertices();
                        emit(consumer, transform, vertices.get(0), vertices.get(0).color());
                        emit(consumer, transform, vertices.get(1), vertices.get(1).color());
                        emit(consumer, transform, vertices.get(2), vertices.get(2).color());
                        if (quads) {
                            emit(consumer, transform, vertices.getLast(), vertices.getLast().color());
                        } else if (vertices.size() == 4) {
                            emit(consumer, transform, vertices.get(0), vertices.get(0).color());
                            emit(consumer, transform, vertices.get(2), vertices.get(2).color());
                            emit(consumer, transform, vertices.get(3), vertices.get(3).color());
                        }
                    }
                }
            } finally {
                pose.popPose();
            }
        }

        /**
         * The normal goes through the pose's normal transform, so shading turns with the fragment.
         */
        private static void emit(
                VertexConsumer consumer, PoseStack.Pose pose, ExecutionCutMesh.Vertex vertex, int color) {
            Vec3 position = vertex.position();
            Vec3 normal = vertex.normal();
            consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                    .setColor(color)
                    .setUv(vertex.u(), vertex.v())
                    .setOverlay(vertex.overlay())
                    .setLight(vertex.light())
                    .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        }

        private static void emitChaos(
                VertexConsumer consumer, PoseStack.Pose pose, ExecutionCutMesh.Vertex vertex) {
            Vec3 position = vertex.position();
            consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                    .setUv(vertex.u(), vertex.v());
        }
    }
}
