package com.ixtavio.dgmodules.logic;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Pure geometry for the execution slash. */
public final class ExecutionSlashGeometry {

    public static final double RANGE = 3.0;
    private static final float BASE_TILT = 40.0f;
    /**
     * Cosine of the 58 degree half-angle. A unit vector whose dot with the look is at least this
     * lies in the cone.
     */
    private static final double CONE_DOT = Math.cos(Math.toRadians(58.0));

    private ExecutionSlashGeometry() {}

    public static boolean inCone(Vec3 eye, Vec3 center, Vec3 look) {
        Vec3 delta = center.subtract(eye);
        double distanceSq = delta.lengthSqr();
        // Centers closer than 0.1 blocks are excluded before normalizing the offset.
        return distanceSq > 0.01 && distanceSq <= RANGE * RANGE
                && look.dot(delta.normalize()) >= CONE_DOT;
    }

    /**
     * Finds a point of the hitbox that lies within slash range and inside the
     * slash cone, or returns null when there is none.
     */
    static Vec3 hitboxHit(Vec3 eye, AABB box, Vec3 look) {
        // The closest box point to the eye. If the eye is inside the box this is the eye itself,
        // which passes both tests below.
        Vec3 nearest = clamp(box, eye);
        Vec3 toNearest = nearest.subtract(eye);
        // If even the closest point is out of range, no part of the box can be hit.
        if (toNearest.lengthSqr() > RANGE * RANGE) return null;
        // Angle test without normalizing: dot >= cos * length.
        if (look.dot(toNearest) >= CONE_DOT * toNearest.length()) return nearest;

        // A look-ray hit within range lies exactly on the look axis, so it is in the cone and
        // bounds the search below.
        Vec3 lookRayHit = box.clip(eye, eye.add(look.scale(RANGE))).orElse(null);
        double high;
        Vec3 accepted;
        if (lookRayHit != null && lookRayHit.distanceToSqr(eye) <= RANGE * RANGE) {
            high = eye.distanceTo(lookRayHit);
            accepted = lookRayHit;
        } else {
            // Samples beyond RANGE / CONE_DOT cannot be both in range and in the cone.
            high = RANGE / CONE_DOT;
            double low = 0.0;
            Vec3 acceptedFartherSample = toNearest;
            // Twenty halvings of about 5.66 blocks leave an interval of a few millionths of a
            // block.
            for (int i = 0; i < 20; i++) {
                double mid = (low + high) * 0.5;
                Vec3 offset = clamp(box, eye.add(look.scale(mid))).subtract(eye);
                double distanceSq = offset.lengthSqr();
                double minDot = CONE_DOT * mid;
                if (distanceSq > RANGE * RANGE || distanceSq < minDot * minDot) {
                    high = mid; // out of range or cone; search nearer samples.
                } else {
                    low = mid;
                    acceptedFartherSample = offset;
                }
            }
            // The final search only scans up to the farthest accepted sample.
            high = low;
            // If no sample was accepted this is still toNearest, which already failed the cone
            // test, so null results.
            if (look.dot(acceptedFartherSample) < CONE_DOT * acceptedFartherSample.length())
                return null;
            accepted = eye.add(acceptedFartherSample);
        }

        double low = 0.0;
        // If no sample passes, the initial accepted point is returned.
        for (int i = 0; i < 16; i++) {
            double mid = (low + high) * 0.5;
            Vec3 sample = clamp(box, eye.add(look.scale(mid)));
            Vec3 offset = sample.subtract(eye);
            // Bisect toward the nearest sample along the look ray that lies in the cone.
            if (look.dot(offset) >= CONE_DOT * offset.length()) {
                high = mid;
                accepted = sample;
            } else {
                low = mid;
            }
        }
        return accepted;
    }

    /**
     * Nearest point of the box to the given point, per axis.
     */
    private static Vec3 clamp(AABB box, Vec3 point) {
        return new Vec3(
                Mth.clamp(point.x, box.minX, box.maxX),
                Mth.clamp(point.y, box.minY, box.maxY),
                Mth.clamp(point.z, box.minZ, box.maxZ));
    }

    public static Vec3 look(float yaw, float pitch) {
        // directionFromRotation takes pitch first, then yaw.
        return Vec3.directionFromRotation(pitch, Mth.wrapDegrees(yaw));
    }

    public static Aim aim(float startYaw, float startPitch, float yaw, float pitch,
            HumanoidArm arm) {
        return aim(startYaw, startPitch, yaw, pitch, arm, Adjustment.NONE);
    }

    public static Aim aim(float startYaw, float startPitch, float yaw, float pitch,
            HumanoidArm arm, Adjustment adjustment) {
        // Mirrors sweep, swipe and cut offset for a left main arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        yaw = Mth.wrapDegrees(yaw);
        // Yaw change since the start, wrapped and mirrored, capped at 50 degrees. Example: start
        // 170, now -170 gives 20, or -20 for the left arm.
        float sweepYaw = Mth.clamp(
                side * Mth.wrapDegrees(yaw - Mth.wrapDegrees(startYaw)), -50.0f, 50.0f);
        boolean interactive = adjustment.active();
        float tilt = interactive ? adjustment.roll()
                : baseTilt(startPitch, pitch);
        double yawRadians = Math.toRadians(yaw);
        Vec3 look = look(yaw, pitch);
        // Horizontal vector perpendicular to the look, e.g. (-1, 0, 0) at yaw 0.
        Vec3 right = new Vec3(-Math.cos(yawRadians), 0.0, -Math.sin(yawRadians));
        Vec3 up = right.cross(look).normalize();
        // An adjusted aim orbits the swipe by its roll; otherwise the swipe is
        // tilted by the pitch change since the slash started.
        Vec3 swipe = interactive
                ? right.scale(orbitX(adjustment.roll())).add(up.scale(orbitY(adjustment.roll())))
                : right.scale(side * Math.cos(Math.toRadians(tilt)))
                .add(up.scale(Math.sin(Math.toRadians(tilt))));
        return new Aim(yaw, pitch, sweepYaw, tilt, look, swipe, side, adjustment);
    }

    /**
     * Roll 0 gives (0, -1), a swipe along -up. Roll 90 gives (1, 0), along right.
     */
    public static double orbitX(float roll) { return Math.sin(Math.toRadians(roll)); }

    public static double orbitY(float roll) { return -Math.cos(Math.toRadians(roll)); }

    private static float baseTilt(float startPitch, float pitch) {
        // Looking up since the start gives a positive tilt, limited to 40 degrees.
        return Mth.clamp(startPitch - pitch, -BASE_TILT, BASE_TILT);
    }

    /** Bounded slash adjustment set by a drag gesture. */
    public record Adjustment(float roll, float offset) {
        public static final Adjustment NONE = new Adjustment(0f, 0f);
        private static final float MAX_ROLL = 75f;
        private static final float MAX_OFFSET = 0.75f;

        public boolean valid() {
            // Bounds are inclusive. A NaN roll or offset fails.
            return Math.abs(roll) <= MAX_ROLL && Math.abs(offset) <= MAX_OFFSET;
        }

        public Adjustment drag(double deltaX, double deltaY, float startPitch,
                float pitch, HumanoidArm arm) {
            // Drag of 40 units adds 10 degrees of roll. A vertical drag of 100 lowers the offset
            // by 0.4.
            float nextRoll = Mth.clamp(roll + (float) (deltaX * 0.25), -MAX_ROLL, MAX_ROLL);
            // A dragged roll of zero is stored as -0.0f so the adjustment
            // still counts as active; only NONE has all-zero bits.
            if (nextRoll == 0f) nextRoll = -0f;
            float nextOffset = Mth.clamp(offset - (float) (deltaY * 0.004),
                    -MAX_OFFSET, MAX_OFFSET);
            return new Adjustment(nextRoll, nextOffset);
        }

        /**
         * Raw bits tell -0f from 0f. The offset comparison treats -0f as zero.
         */
        public boolean active() { return Float.floatToRawIntBits(roll) != 0 || offset != 0f; }
    }

    public record Aim(float yaw, float pitch, float turn, float tilt, Vec3 look, Vec3 swipe,
            int side, Adjustment adjustment) {

        public float cutOffset() {
            return side * adjustment.offset();
        }
    }

    /** A cutting plane through a point of the target's hitbox. */
    public record CutPlane(Vec3 point, Vec3 normal) {}

    public static CutPlane cutPlane(Vec3 center, Vec3 eye, AABB box, Aim aim) {
        Vec3 reference = box.getCenter();
        // Falls back to the center when the segment from the eye misses the box or starts inside
        // it.
        Vec3 hit = box.clip(eye, reference).orElse(reference);
        return cutPlaneAt(center, box, hit, aim);
    }

    /**
     * Builds the plane at the contact point and, for a non-zero cut offset, moves it
     * toward the hitbox's support point along the plane normal.
     */
    static CutPlane cutPlaneAt(Vec3 center, AABB box, Vec3 hit, Aim aim) {
        CutPlane physical = new CutPlane(hit, planeNormal(center, hit, aim.swipe()));
        float adjustedOffset = aim.cutOffset();
        // A -0f offset also compares equal to zero here.
        if (adjustedOffset == 0f) return physical;

        Vec3 normal = physical.normal();
        Vec3 c = box.getCenter();
        // Per axis, the box face farthest along the signed normal. A zero component keeps the
        // center coordinate.
        Vec3 point = new Vec3(
                supportCoordinate(normal.x * adjustedOffset, box.minX, box.maxX, c.x),
                supportCoordinate(normal.y * adjustedOffset, box.minY, box.maxY, c.y),
                supportCoordinate(normal.z * adjustedOffset, box.minZ, box.maxZ, c.z));
        // Moves the point |offset| of the way to the support point, at most 75%. Example: offset
        // 0.5 gives the midpoint.
        return new CutPlane(physical.point().lerp(point, Math.abs(adjustedOffset)), normal);
    }

    private static double supportCoordinate(double axisOffset, double min, double max,
            double reference) {
        return axisOffset > 0.0 ? max : axisOffset < 0.0 ? min : reference;
    }

    /** Cutting plane from a raw swipe vector, without a cut offset. */
    public static CutPlane cutPlane(Vec3 center, Vec3 eye, AABB box, Vec3 swipe) {
        Vec3 reference = box.getCenter();
        Vec3 hit = box.clip(eye, reference).orElse(reference);
        return new CutPlane(hit, planeNormal(center, hit, swipe));
    }

    public static Vec3 planeNormal(Vec3 center, Vec3 hit, Vec3 swipe) {
        Vec3 toward = hit.subtract(center).normalize();
        Vec3 normal = swipe.cross(toward).normalize();
        // A vanishing cross product, with swipe parallel to the center-to-hit direction, falls
        // back to a horizontal normal.
        if (normal.lengthSqr() < 1.0e-5) normal = toward.cross(new Vec3(0, 1, 0)).normalize();
        // Last fallback when that direction is vertical or zero.
        if (normal.lengthSqr() < 1.0e-5) normal = new Vec3(1, 0, 0);
        return normal;
    }
}
