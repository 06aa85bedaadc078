/*
 * Simulates one falling fragment on the client. The constructor centres the given points on their
 * mean and builds a small local box around them. It then launches the box upward and to one side
 * of the normal, with a spin. Each tick applies drag and gravity, moves the box against block
 * collisions with bounces and floor friction, then applies a spin step only if the turned box
 * stays clear of blocks. After several slow ground-contact ticks the fragment settles and tick
 * stops changing it, while renderers read states interpolated between the previous and current
 * tick.
 */
package com.ixtavio.dgmodules.client.render;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class ExecutionFragmentMotion {
    private static final double GRAVITY = 0.04;
    private static final double AIR_DRAG = 0.995;
    private static final double RESTITUTION = 0.22;
    private static final double FLOOR_FRICTION = 0.82;
    private static final double SLASH_SPEED = 0.10;
    private static final double SEPARATION_SPEED = 0.11;
    private static final double UPWARD_SPEED = 0.235;
    private static final double VERTICAL_SEPARATION_SPEED = 0.055;
    private static final double LIFT_STEP = 0.05;
    private static final double EPSILON = 1.0E-7;
    /**
     * Squared limit, so the fragment counts as slow below a speed of 0.04 per tick.
     */
    private static final double SLEEP_SPEED_SQR = 0.0016;
    private static final float SLEEP_SPIN_SQR = 0.0016F;
    /**
     * Number of consecutive slow ground-contact ticks needed before the fragment settles.
     */
    private static final int SETTLE_TICKS = 5;

    /**
     * Mean of the input points; localBounds is relative to it, and position is origin plus pivot.
     */
    private final Vec3 pivot;
    private final AABB localBounds;
    private final Quaternionf orientation = new Quaternionf();
    private final Quaternionf previousOrientation = new Quaternionf();
    /**
     * Scratch quaternions overwritten on each rotate call, so they carry no state between ticks.
     */
    private final Quaternionf candidateOrientation = new Quaternionf();
    private final Quaternionf spinStep = new Quaternionf();
    private final Vector3f angularVelocity = new Vector3f();
    /**
     * Scratch vector overwritten for each of the eight corners in boundsAt.
     */
    private final Vector3f corner = new Vector3f();

    private Vec3 previousPosition;
    private Vec3 position;
    private Vec3 velocity;
    /**
     * Counts move calls that hit anything, at most one per tick, whatever the number of axes
     * blocked.
     */
    private int contacts;
    private int quietContactTicks;
    private boolean settled;
    private boolean firstTick = true;

    /**
     * The sign of side picks which way along the normal the piece flies. With normal (0,1,0),
     * travel (1,0,0) and side 1, velocity is (0.10, 0.29, 0); with side -1 it is (0.10, 0.18, 0).
     */
    ExecutionFragmentMotion(Vec3 origin, List<Vec3> points, Vec3 normal, Vec3 travel, int side) {
        Vec3 sum = Vec3.ZERO;
        for (Vec3 point : points) sum = sum.add(point);
        pivot = points.isEmpty() ? Vec3.ZERO : sum.scale(1.0 / points.size());

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 point : points) {
            minX = Math.min(minX, point.x - pivot.x);
            minY = Math.min(minY, point.y - pivot.y);
            minZ = Math.min(minZ, point.z - pivot.z);
            maxX = Math.max(maxX, point.x - pivot.x);
            maxY = Math.max(maxY, point.y - pivot.y);
            maxZ = Math.max(maxZ, point.z - pivot.z);
        }
        // With no points the min and max values would stay infinite, so they are reset to a
        // zero-size box at the pivot.
        if (points.isEmpty()) minX = minY = minZ = maxX = maxY = maxZ = 0.0;
        double centerX = (minX + maxX) * 0.5;
        double centerY = (minY + maxY) * 0.5;
        double centerZ = (minZ + maxZ) * 0.5;
        // A floor of 0.01 keeps flat or single-point fragments from getting a zero-thickness box.
        double halfX = Math.max((maxX - minX) * 0.5, 0.01);
        double halfY = Math.max((maxY - minY) * 0.5, 0.01);
        double halfZ = Math.max((maxZ - minZ) * 0.5, 0.01);
        localBounds = new AABB(centerX - halfX, centerY - halfY, centerZ - halfZ,
                centerX + halfX, centerY + halfY, centerZ + halfZ);

        double sideSign = side < 0 ? -1.0 : 1.0;
        Vec3 safeNormal = normal.lengthSqr() < 1.0E-8 ? new Vec3(0.0, 1.0, 0.0) : normal.normalize();
        Vec3 travelXZ = new Vec3(travel.x, 0.0, travel.z);
        // Only the horizontal direction of travel is kept, rescaled to a fixed speed; its vertical
        // part and length are dropped.
        travelXZ = travelXZ.lengthSqr() < 1.0E-8 ? Vec3.ZERO : travelXZ.normalize().scale(SLASH_SPEED);
        velocity = new Vec3(
                travelXZ.x + safeNormal.x * SEPARATION_SPEED * sideSign,
                UPWARD_SPEED + safeNormal.y * VERTICAL_SEPARATION_SPEED * sideSign,
                travelXZ.z + safeNormal.z * SEPARATION_SPEED * sideSign);
        position = origin.add(pivot);
        previousPosition = position;

        // The spin axis is perpendicular to travel and normal, and falls back in turn when they
        // are parallel or the normal is vertical. It turns 0.16 radians per tick, in opposite
        // directions for the two sides.
        Vec3 axis = travel.cross(safeNormal);
        if (axis.lengthSqr() < 1.0E-8) axis = safeNormal.cross(new Vec3(0.0, 1.0, 0.0));
        if (axis.lengthSqr() < 1.0E-8) axis = new Vec3(1.0, 0.0, 0.0);
        axis = axis.normalize();
        double spin = sideSign * 0.16;
        angularVelocity.set((float) (axis.x * spin), (float) (axis.y * spin), (float) (axis.z * spin));
    }

    void tick(ClientLevel level) {
        if (settled) return;
        // Snapshot before any change, so position(partial) and rotation(partial) interpolate
        // across exactly this tick.
        previousPosition = position;
        previousOrientation.set(orientation);
        if (firstTick) {
            firstTick = false;
            // The lift runs once, before the first move, to free a fragment spawned partly inside
            // blocks.
            liftFromGround(level);
        }
        velocity = velocity.scale(AIR_DRAG).subtract(0.0, GRAVITY, 0.0);
        angularVelocity.mul(0.985F);
        boolean groundContact = move(level);
        rotate(level);
        // Both linear and angular motion must be slow; either one alone resets the counter.
        boolean slow = velocity.lengthSqr() < SLEEP_SPEED_SQR && angularVelocity.lengthSquared() < SLEEP_SPIN_SQR;
        if (groundContact && slow) {
            quietContactTicks++;
            if (quietContactTicks >= SETTLE_TICKS) {
                settled = true;
                velocity = Vec3.ZERO;
                angularVelocity.set(0.0F, 0.0F, 0.0F);
                // The previous state is set equal to the current one, so interpolation after
                // settling shows a still pose.
                previousPosition = position;
                previousOrientation.set(orientation);
            }
        } else {
            quietContactTicks = 0;
        }
    }

    Vec3 pivot() { return pivot; }

    /**
     * partial is the fraction of the tick elapsed: 0 gives the previous position and 1 the current
     * one.
     */
    Vec3 position(float partial) { return previousPosition.lerp(position, partial); }

    Quaternionf rotation(float partial) {
        // A new quaternion is built each call, so the stored orientations are left unchanged.
        return new Quaternionf(previousOrientation).slerp(orientation, partial);
    }

    AABB bounds() { return boundsAt(orientation); }

    boolean settled() { return settled; }

    int contacts() { return contacts; }

    /**
     * Tries lifts of 0.05 up to 0.25 in steps of 0.05 and takes the first one where the raised box
     * is clear. It gives up if the space just above the box is blocked within that lift height.
     * The previous position moves too, so no jump is interpolated.
     */
    private void liftFromGround(ClientLevel level) {
        AABB currentBounds = bounds();
        // Deflating by EPSILON keeps faces that only touch a block from counting as overlap.
        if (!hasCollision(level, currentBounds.deflate(EPSILON))) return;
        for (int step = 1; step <= 5; step++) {
            double lift = step * LIFT_STEP;
            AABB roof = new AABB(currentBounds.minX, currentBounds.maxY, currentBounds.minZ,
                    currentBounds.maxX, currentBounds.maxY + lift, currentBounds.maxZ);
            if (hasCollision(level, roof.deflate(EPSILON))) return;
            if (!hasCollision(level, currentBounds.move(0.0, lift, 0.0).deflate(EPSILON))) {
                position = position.add(0.0, lift, 0.0);
                previousPosition = position;
                return;
            }
        }
    }

    private void rotate(ClientLevel level) {
        float speed = angularVelocity.length();
        // Skips near-zero spin, which would also make the axis division unstable.
        if (speed < 1.0E-4F) return;
        spinStep.rotationAxis(speed, angularVelocity.x / speed, angularVelocity.y / speed, angularVelocity.z / speed);
        // premul applies the step in world axes, on top of the current orientation.
        candidateOrientation.set(orientation).premul(spinStep).normalize();
        if (hasCollision(level, boundsAt(candidateOrientation).deflate(EPSILON))) {
            // A blocked turn leaves the orientation as is and keeps 35% of the spin for the next
            // attempt.
            angularVelocity.mul(0.35F);
        } else {
            orientation.set(candidateOrientation);
        }
    }

    private boolean move(ClientLevel level) {
        Vec3 intended = velocity;
        // Returns the movement clipped by block shapes; comparing it axis by axis with the
        // intended movement shows which axes hit.
        Vec3 collided = Entity.collideBoundingBox(null, intended, bounds(), level, List.of());
        boolean groundContact = intended.y < 0.0 && collided.y > intended.y + EPSILON;
        boolean ceilingContact = intended.y > 0.0 && collided.y < intended.y - EPSILON;
        double nextX = intended.x;
        double nextY = intended.y;
        double nextZ = intended.z;
        boolean xCollision = Math.abs(collided.x - nextX) > EPSILON;
        boolean zCollision = Math.abs(collided.z - nextZ) > EPSILON;
        if (groundContact || ceilingContact || xCollision || zCollision) contacts++;
        if (xCollision) {
            // A wall bounce reverses at 24%, so 0.1 becomes -0.024; speeds of 0.025 or less simply
            // stop.
            nextX = Math.abs(nextX) > 0.025 ? -nextX * 0.24 : 0.0;
        }
        if (zCollision) {
            nextZ = Math.abs(nextZ) > 0.025 ? -nextZ * 0.24 : 0.0;
        }
        if (xCollision || zCollision) angularVelocity.mul(0.65F);
        if (groundContact) {
            // Falling faster than 0.08 bounces at RESTITUTION, so -0.2 becomes 0.044; slower falls
            // stop. Floor friction then also scales any wall-bounce value.
            nextY = -nextY > 0.08 ? -nextY * RESTITUTION : 0.0;
            nextX *= FLOOR_FRICTION;
            nextZ *= FLOOR_FRICTION;
            angularVelocity.mul(0.75F);
        } else if (ceilingContact) {
            nextY = 0.0;
        }
        // Advances by the clipped movement, not the intended velocity.
        position = position.add(collided);
        velocity = new Vec3(nextX, nextY, nextZ);
        return groundContact;
    }

    /**
     * Builds the world box around the eight rotated corners of localBounds, so a tilted fragment
     * gets a box larger than the unrotated one. Bits 1, 2 and 4 of the index choose the min or max
     * side on each axis.
     */
    private AABB boundsAt(Quaternionf pose) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (int point = 0; point < 8; point++) {
            corner.set(
                    (float) ((point & 1) == 0 ? localBounds.minX : localBounds.maxX),
                    (float) ((point & 2) == 0 ? localBounds.minY : localBounds.maxY),
                    (float) ((point & 4) == 0 ? localBounds.minZ : localBounds.maxZ)
            ).rotate(pose);
            double x = corner.x + position.x;
            double y = corner.y + position.y;
            double z = corner.z + position.z;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static boolean hasCollision(ClientLevel level, AABB bounds) {
        // True as soon as any block collision shape intersects the box.
        return level.getBlockCollisions(null, bounds).iterator().hasNext();
    }
}
