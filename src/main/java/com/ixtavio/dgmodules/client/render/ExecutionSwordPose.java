/*
 * Computes where the held sword sits and how it is turned for each frame of an execution slash, in
 * first and third person. solveThirdPerson and solveFirstPerson turn raise and slash ages (in
 * ticks) into a Frame of a Pose and an off-hand weight. The first-person path needs a Cut built
 * first by cut(), which uses the clip matrix to measure how far the blade must travel to leave the
 * screen and how far it must drop. Poses are built by inView from a pivot and a blade direction,
 * mixed with Pose.blend, moved within arm reach by fit, and placed on a PoseStack by Pose.apply.
 * Phase boundaries all share one tick scale, and ease clamps each phase fraction to 0..1.
 */
package com.ixtavio.dgmodules.client.render;

import com.ixtavio.dgmodules.logic.ExecutionSlashGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Solves the held sword's pose for the execution slash in first and third
 * person: raising from the idle pose, the slash itself, and the recovery back
 * to idle.
 */
final class ExecutionSwordPose {
  private static final float ORIGINAL_TIP_Z = -1.13F;
  private static final double BLADE_ROOT_Z = -0.07D;
  /**
   * Worked value: -0.07 + 2 * (-1.13 + 0.07) = -2.19, so the drawn tip is twice as far from the
   * root as in the model.
   */
  static final float TIP_Z = (float) extendBladeZ(ORIGINAL_TIP_Z);
  private static final float BUTT_Z = 0.462F;
  static final float PIVOT_Z = -0.865F;
  static final float MAIN_Z = 0.075F;
  static final float OFF_Z = 0.235F;
  static final float RAISE_TICKS = 5.0F;
  static final float SLASH_TICKS = 6.0F;
  static final float FIRST_PERSON_SLASH_TICKS = 3.0F;
  static final float RECOVER_TICKS = 3.0F;
  // Time the first-person blade takes to turn from its held pose into the cut setup.
  static final float FIRST_PERSON_SETUP_TICKS = 0.75F;
  /**
   * First-person after-slash timeline: the sweep ends at 3, the blade lowers until 3.65, moves to
   * the lowered idle spot until 4.6, then rises to idle by SLASH_TICKS (6).
   */
  private static final float LOWERED_TICK = 3.65F;
  private static final float RISE_TICK = 4.6F;
  /**
   * About 0.235; used as padding around the blade axis when testing against clip planes.
   */
  private static final double MODEL_RADIUS = Math.hypot(.05D, .23D);
  private static final Vec3 FORWARD = new Vec3(0.0D, 0.0D, -1.0D);
  private static final double SWEEP_DEGREES = 37.0D;
  private static final double FACE_TILT_DEGREES = 7.0D;
  private static final double FACE_SWING_DEGREES = 5.0D;
  /**
   * A half turn about Z, premultiplied only for third-person poses.
   */
  private static final Quaternionf MODEL_AXES = new Quaternionf().rotationZ((float) Math.PI);

  private ExecutionSwordPose() {}

  /** Doubles the blade's length measured from its root. */
  static double extendBladeZ(double z) {
    return BLADE_ROOT_Z + 2.0D * (z - BLADE_ROOT_Z);
  }

  /** One authored sword pose: model point, orientation, and item scale. */
  record Pose(Vec3 pivot, Quaternionf rotation, float scale) {
    /**
     * Model z is measured from PIVOT_Z, scaled, rotated, then added to the pivot, so
     * point(PIVOT_Z) returns the pivot itself.
     */
    Vec3 point(float rawZ) {
      return point(0.0F, rawZ);
    }

    Vec3 point(float rawY, float rawZ) {
      Vector3f p = rotation.transform(new Vector3f(0.0F, rawY * scale, (rawZ - PIVOT_Z) * scale));
      return pivot.add(p.x, p.y, p.z);
    }

    /**
     * Keeps the rotation (copied) and scale, but shifts the pivot so that model point rawZ lands
     * exactly on target.
     */
    Pose at(float rawZ, Vec3 target) {
      Vector3f p = rotation.transform(new Vector3f(0.0F, 0.0F, (rawZ - PIVOT_Z) * scale));
      return new Pose(target.subtract(p.x, p.y, p.z), new Quaternionf(rotation), scale);
    }

    Pose translate(Vec3 offset) {
      return new Pose(pivot.add(offset), rotation, scale);
    }

    /**
     * At or beyond the ends it returns the existing instance unchanged; between them the pivot and
     * scale are interpolated linearly and the rotation by slerp.
     */
    Pose blend(Pose to, float a) {
      if (a <= 0.0F) return this;
      if (a >= 1.0F) return to;
      return new Pose(
          pivot.lerp(to.pivot, a),
          new Quaternionf(rotation).slerp(to.rotation, a),
          Mth.lerp(a, scale, to.scale));
    }

    /** Puts the item's model-space axes at this pose in the current view space. */
    void apply(PoseStack pose) {
      pose.translate(pivot.x, pivot.y, pivot.z);
      pose.mulPose(rotation);
      pose.scale(scale, scale, scale);
      // This last shift makes model point PIVOT_Z sit at the pivot, matching what point()
      // computes.
      pose.translate(0.0F, 0.0F, -PIVOT_Z);
    }
  }

  /**
   * The second value rises with the sword blend during the raise and slash, and falls toward 0
   * during recovery.
   */
  record Frame(Pose sword, float offhandBlend) {}

  /**
   * Third-person sword pose: raised toward the held pose, swept through the
   * slash, then recovered to idle.
   */
  static Frame solveThirdPerson(Pose idle, ExecutionSlashGeometry.Aim aim, int side, float shoulderY,
      float raiseAge, float slashAge) {
    // Goes from 0 to 1 over RAISE_TICKS (5) with smoothstep; a negative age gives 0.
    float rise = ease(raiseAge / RAISE_TICKS);
    double tilt = aim.tilt();
    double turn = 60.0D + .43D * aim.turn();
    Vec3 base = new Vec3(side * 0.09, -0.13, -0.49)
        .add(screenCutOffset(aim, side).scale(0.45D));
    // The neutral pivot is the base point pushed out along a 60° turn with no tilt, by 0.94 of the
    // idle scale.
    Vec3 neutralPivot = base.add(direction(side, 0.0D, 60.0D).scale(0.94F * idle.scale));
    Pose hold = inView(neutralPivot, direction(side, tilt, turn), idle.scale, side, false, shoulderY, 0.0D);
    // With an active adjustment, the pivot slides along the roll axis, and the blade points
    // against that axis, tipped slightly away from the camera.
    if (aim.adjustment().active()) {
      Vec3 axis = new Vec3(ExecutionSlashGeometry.orbitX(aim.adjustment().roll()),
          ExecutionSlashGeometry.orbitY(aim.adjustment().roll()), 0.0D).normalize();
      Vec3 pivot = new Vec3(0.0D, .04D, -.49D);
      Vec3 blade = axis.scale(-1.0D).add(0.0D, 0.0D, -.22D).normalize();
      // A negative slash age means the slash has not started, so only the raise toward the held
      // pose applies.
      if (slashAge < 0.0F) {
        hold = inView(pivot, blade, idle.scale, side, false, shoulderY, 0.0D);
      } else {
        float arc = thirdPersonSweep(slashAge);
        Vec3 sliding = pivot.add(axis.scale(.45D * arc));
        Pose slash = inView(sliding, blade, idle.scale, side, false, shoulderY, arc);
        if (slashAge <= SLASH_TICKS) {
          // Lerping from rise toward 1 lets a slash that starts mid-raise still reach the full
          // slash pose. Example: rise 0.4, arc 0.5 gives 0.7.
          float blend = Mth.lerp(arc, rise, 1.0F);
          return new Frame(idle.blend(slash, blend), blend);
        }
        // Past SLASH_TICKS the arc is clamped to 1, so recovery starts from the final slash pose.
        return recover(idle, slash, slashAge, SLASH_TICKS);
      }
    }
    if (slashAge < 0.0F) {
      return new Frame(idle.blend(hold, rise), rise);
    }
    float arc = thirdPersonSweep(slashAge);
    // A 90° turn makes the z component zero, so this slide direction lies in the screen plane.
    Vec3 handle = direction(side, tilt, 90.0D);
    // Slide the pivot across the swing and push it forward mid-stroke.
    Vec3 pivot = neutralPivot.add(handle.scale(.45D * arc))
        .add(FORWARD.scale(.095D * Math.sin(Math.PI * arc)));
    // The blade direction turns by 37° more as the arc goes from 0 to 1.
    Vec3 looking = direction(side, tilt, turn + SWEEP_DEGREES * arc);
    Pose slash = inView(pivot, looking, idle.scale, side, false, shoulderY, arc);
    if (slashAge <= SLASH_TICKS) {
      float blend = Mth.lerp(arc, rise, 1.0F);
      return new Frame(idle.blend(slash, blend), blend);
    }
    return recover(idle, slash, slashAge, SLASH_TICKS);
  }

  /**
   * First-person sword pose: raised and turned into the cut setup, swept along
   * the cut, dropped below the view, then risen back to idle.
   */
  static Frame solveFirstPerson(Pose idle, ExecutionSlashGeometry.Aim aim, int side, float raiseAge, float slashAge,
      Cut lateral, Matrix4f clip) {
    float rise = ease(raiseAge / RAISE_TICKS);
    // Setup phase, before 0.75 ticks: raise toward the held pose, then turn into the cut setup.
    if (slashAge < FIRST_PERSON_SETUP_TICKS) {
      // The sideways offset widens by up to 0.70 as the tilt steepens from 50° to 90°.
      Vec3 base = new Vec3(side * (.36D + .70D * steepCutBlend(aim)), -.34D, -2.14D)
          .add(screenCutOffset(aim, side));
      // A larger roll moves the tilt from the softened 10 + 0.43 * tilt toward the raw aim tilt.
      double tilt = Mth.lerp(precisionRollBlend(aim), 10.0D + .43D * aim.tilt(), aim.tilt());
      double turn = 76.0D + .22D * aim.turn();
      Pose held = aim.adjustment().active()
          ? orbitPose(idle, aim, side, clip)
          : inView(base, direction(side, tilt, turn), idle.scale * 2.0F, side, true, 0.0F, 0.0D);
      Pose risen = idle.blend(held, rise);
      if (slashAge <= 0.0F) {
        return new Frame(risen, rise);
      }
      // at() moves the main grip along the straight line between the two grips, instead of
      // following the blended pivot.
      float arc = ease(slashAge / FIRST_PERSON_SETUP_TICKS);
      Pose turning = risen.blend(lateral.setup, arc)
          .at(MAIN_Z, risen.point(MAIN_Z).lerp(lateral.setup.point(MAIN_Z), arc));
      return new Frame(turning, Mth.lerp(arc, rise, 1.0F));
    }
    // From 0.75 to 3 ticks the pose comes only from the cut sweep, and the off hand is fully
    // engaged.
    if (slashAge <= FIRST_PERSON_SLASH_TICKS) {
      return new Frame(lateral.sweep(slashAge), 1.0F);
    }
    Vec3 below = new Vec3(0.0D, -lateral.drop, 0.0D);
    Pose low = lateral.sweep(FIRST_PERSON_SLASH_TICKS).translate(below);
    Pose anchor = idle.translate(below);
    if (slashAge < LOWERED_TICK) {
      return new Frame(lateral.sweep(FIRST_PERSON_SLASH_TICKS).blend(low,
          ease((slashAge - FIRST_PERSON_SLASH_TICKS) / (LOWERED_TICK - FIRST_PERSON_SLASH_TICKS))), 1.0F);
    }
    if (slashAge < RISE_TICK) {
      return new Frame(low.blend(anchor,
          ease((slashAge - LOWERED_TICK) / (RISE_TICK - LOWERED_TICK))), 1.0F);
    }
    // Ease-out curve 1 - (1 - t)²; for example t = 0.5 gives 0.75, and the off-hand weight falls
    // to 0.25.
    float t = Mth.clamp((slashAge - RISE_TICK) / (SLASH_TICKS - RISE_TICK), 0.0F, 1.0F);
    float out = 1.0F - (1.0F - t) * (1.0F - t);
    return new Frame(anchor.blend(idle, out), 1.0F - out);
  }

  /** First-person cut: the setup pose and the straight line it is drawn along. */
  record Cut(Pose setup, Vec3 draw, double distance, double drop, boolean adjusted) {
    Pose sweep(float age) {
      // The setup pose is translated along the draw line by the travelled fraction of the full
      // exit distance.
      return setup.translate(draw.scale(distance * position(firstPersonSweep(age))));
    }

  }

  /**
   * The edge points against the roll's orbit direction. The grip is placed at screen centre (u = v
   * = 0) at a depth that grows with the adjustment offset.
   */
  private static Pose orbitPose(Pose ready, ExecutionSlashGeometry.Aim aim, int side, Matrix4f clip) {
    float roll = aim.adjustment().roll();
    Vec3 edge = new Vec3(-ExecutionSlashGeometry.orbitX(roll),
        -ExecutionSlashGeometry.orbitY(roll), 0.0D).normalize();
    Vec3 seed = new Vec3(0.0D, 0.0D, -2.14D - .35D * aim.adjustment().offset());
    Vec3 screen = screenPoint(clip, seed, 0.0D, 0.0D);
    return inView(screen, edge, ready.scale * 2.0F, side, true, 0.0F, 0.0D);
  }

  /**
   * Linear slash progress after the setup, complete at
   * {@link #FIRST_PERSON_SLASH_TICKS}.
   */
  static float firstPersonSweep(float age) {
    // 2.25 is the gap from 0.75 to 3 ticks. For example, age 1.875 gives 0.5.
    return Mth.clamp((age - FIRST_PERSON_SETUP_TICKS) / 2.25F, 0.0F, 1.0F);
  }

  static float thirdPersonSweep(float age) {
    return ease(Mth.clamp(age / SLASH_TICKS, 0.0F, 1.0F));
  }

  /** Travelled fraction of the cut for a progress value; slow start, full at 1. */
  static float position(float progress) {
    // Worked values: 0.5 gives 0.25 * 1.175 ≈ 0.294, and 1 gives exactly 1.
    return progress * progress * (1.35F - 0.35F * progress);
  }

  /**
   * Builds the first-person cut: its setup pose, draw direction, how far it
   * travels to leave the view, and how far it drops before returning.
   */
  static Cut cut(Pose idle, ExecutionSlashGeometry.Aim aim, int side, Matrix4f clip,
      boolean returnFromLoweredPose) {
    boolean active = aim.adjustment().active();
    double knifeTilt = Mth.lerp(precisionRollBlend(aim), -5.0D + .15D * aim.tilt(), -aim.tilt());
    double turn = 90.0D + .085D * aim.turn();
    Vec3 screenOffset = screenCutOffset(aim, side);
    // The same screen offset shifts both the seed point and the projected target (u, v) that
    // screenPoint solves for.
    Vec3 cutGrip = screenPoint(clip, new Vec3(side * 1.21D, -.43D, -1.67D).add(screenOffset),
        side * .75D + screenOffset.x, -.36D + screenOffset.y);
    Pose setup = active
        ? orbitPose(idle, aim, side, clip)
        : inView(cutGrip, direction(-side, knifeTilt, turn), idle.scale * 2.0F, side, true, 0.0F, 0.0D)
            .at(MAIN_Z, cutGrip);
    // Points from the tip toward the main grip, so the cut travels pommel-first along the blade
    // axis.
    Vec3 direction = setup.point(MAIN_Z).subtract(setup.point(TIP_Z)).normalize();
    // Fallback length, (0.57 + 2.19) * scale + 0.9, used when there is no clip matrix or no finite
    // exit.
    double distance = ((double) 0.57F - TIP_Z) * setup.scale + .90D;
    if (clip != null) {
      // Travel until the blade has left the screen edge it moves toward.
      double minimum = exitDistance(clip, setup, direction, side, 0);
      if (active) {
        // With an adjustment the cut may leave through any of the four edges, and the nearest exit
        // wins.
        minimum = Math.min(minimum, exitDistance(clip, setup, direction, 0, 1));
        minimum = Math.min(minimum, exitDistance(clip, setup, direction, 0, -1));
        minimum = Math.min(minimum, exitDistance(clip, setup, direction, -side, 0));
      }
      if (Double.isFinite(minimum)) distance = minimum;
    }
    double required = 2.7D;
    if (clip != null && returnFromLoweredPose) {
      // Clip-space bottom plane, -(row 1) - (row 3). Its value is positive once a point is below
      // the bottom edge.
      double x = -clip.m01() - clip.m03();
      double y = -clip.m11() - clip.m13();
      double z = -clip.m21() - clip.m23();
      double w = -clip.m31() - clip.m33();
      ClipEdge bottom = new ClipEdge(x, y, z, w);
      Vec3 cleared = setup.pivot().add(direction.scale(distance));
      // PIVOT_Z - TIP_Z is 1.325, so 1.327 is used. The radius is about 1.348 times the larger of
      // the two scales.
      double radius = Math.hypot(Math.max(1.327F, PIVOT_Z - TIP_Z), MODEL_RADIUS)
          * Math.max(setup.scale, idle.scale);
      // The less-submerged of the two points decides how far the drop must go.
      double base = Math.min(bottom.at(cleared), bottom.at(idle.pivot()));
      // Drop far enough that a sphere around the blade ends below the bottom clip plane.
      double slope = -bottom.y;
      // Moving down by d raises the plane value by slope * d. Without a usable downward slope, the
      // 2.7 default stays.
      if (slope > 1.0E-6D) required = Math.max(0.0D,
          (0.04D + radius * bottom.normalLength() - base) / slope);
    }
    return new Cut(setup, direction, distance, required, active);
  }

  static float steepCutBlend(ExecutionSlashGeometry.Aim aim) {
    // 0 at |tilt| of 50° or less, 1 at 90° or more; 70° gives 0.5.
    return ease((Math.abs(aim.tilt()) - 50.0F) / 40.0F);
  }

  private static double precisionRollBlend(ExecutionSlashGeometry.Aim aim) {
    // Linear in |roll|, capped at 1 from 20°; a roll of 10° gives 0.5.
    return Math.min(1.0D, Math.abs(aim.adjustment().roll()) / 20.0D);
  }

  static float orbitEdge(ExecutionSlashGeometry.Aim aim) {
    return aim.adjustment().active()
        ? (float) ExecutionSlashGeometry.orbitX(aim.adjustment().roll()) : 0.0F;
  }

  /** Screen-space shift of the cut, perpendicular to its tilt. */
  private static Vec3 screenCutOffset(ExecutionSlashGeometry.Aim aim, int side) {
    // Zero tilt shifts the cut straight up by 0.3 times the adjustment offset. The tilt rotates
    // this shift, and the side flips its x component.
    if (aim.cutOffset() == 0.0F) return Vec3.ZERO;
    double tilt = Math.toRadians(aim.tilt());
    double depth = aim.adjustment().offset() * .30D;
    return new Vec3(-side * Math.sin(tilt) * depth, Math.cos(tilt) * depth, 0.0D);
  }

  private static double exitDistance(Matrix4f clip, Pose pose, Vec3 draw, int nx, int ny) {
    // Plane nx * row0 + ny * row1 - row3 is positive beyond the screen edge at x = nx or y = ny.
    ClipEdge edge = new ClipEdge(
        nx * clip.m00() + ny * clip.m01() - clip.m03(),
        nx * clip.m10() + ny * clip.m11() - clip.m13(),
        nx * clip.m20() + ny * clip.m21() - clip.m23(),
        nx * clip.m30() + ny * clip.m31() - clip.m33());
    double speed = edge.along(draw);
    // If the draw does not approach this edge, it never exits there; infinity keeps it out of the
    // min.
    if (speed <= 1.0E-6D) return Double.POSITIVE_INFINITY;
    Vec3 tip = pose.point(TIP_Z);
    Vec3 butt = pose.point(BUTT_Z);
    // The plane coefficients are not normalized, so the radius is scaled by the normal length to
    // match the plane's units.
    double radius = MODEL_RADIUS * pose.scale * edge.normalLength();
    // Using the smaller value makes the later-exiting end of the blade decide the distance.
    double base = Math.min(edge.at(tip), edge.at(butt));
    // Move both blade ends, padded by the model radius, past this screen edge.
    return Math.max(0.0D, (.05D + radius - base) / speed);
  }

  /** A clip-plane half-space in camera space: value = dot(normal, point) + w. */
  private record ClipEdge(double x, double y, double z, double w) {
    double along(Vec3 direction) {
      return x * direction.x + y * direction.y + z * direction.z;
    }

    /**
     * Negative inside the view, positive beyond the edge.
     */
    double at(Vec3 point) {
      return along(point) + w;
    }

    double normalLength() {
      return Math.sqrt(x * x + y * y + z * z);
    }
  }

  /**
   * Camera-space point at the seed's depth whose projection is {@code (u,v)}.
   * Falls back to the seed when there is no clip matrix or no unique solution.
   */
  static Vec3 screenPoint(Matrix4f clip, Vec3 seed, double u, double v) {
    if (clip == null) return seed;
    // Solves x_clip - u * w_clip = 0 and y_clip - v * w_clip = 0 for x and y at the seed's z,
    // using Cramer's rule.
    double a = clip.m00() - u * clip.m03();
    double b = clip.m10() - u * clip.m13();
    double c = clip.m01() - v * clip.m03();
    double d = clip.m11() - v * clip.m13();
    double determinant = a * d - b * c;
    if (Math.abs(determinant) < 1.0E-6D) return seed;
    double z = seed.z;
    double rightSide = -(clip.m20() - u * clip.m23()) * z - (clip.m30() - u * clip.m33());
    double downSide = -(clip.m21() - v * clip.m23()) * z - (clip.m31() - v * clip.m33());
    double x = (d * rightSide - b * downSide) / determinant;
    double y = (a * downSide - c * rightSide) / determinant;
    return Double.isFinite(x) && Double.isFinite(y) ? new Vec3(x, y, z) : seed;
  }

  /** Arm blend for the cut: eased in over the setup, eased out after the rise tick. */
  static float cutArmBlend(float age) {
    if (age < FIRST_PERSON_SETUP_TICKS) return ease(age / FIRST_PERSON_SETUP_TICKS);
    // ease clamps negative input to 0, so the weight stays 1 until 4.6 ticks. Age 5.3 gives 1 -
    // ease(0.5) = 0.5.
    return 1.0F - ease((age - RISE_TICK) / (SLASH_TICKS - RISE_TICK));
  }

  private static Frame recover(Pose idle, Pose slash, float age, float start) {
    // For example, age 7.5 with start 6 gives t = ease(0.5) = 0.5.
    float t = ease((age - start) / RECOVER_TICKS);
    return new Frame(slash.blend(idle, t), 1.0F - t);
  }

  /**
   * Moves the main grip onto the main arm's reach, and for two-handed holds
   * blends it toward a grip both arms can reach.
   */
  static Pose fit(Pose pose, Vec3 mainShoulder, Vec3 mainHand, Vec3 offShoulder, Vec3 offHand,
      boolean twoHand, float blend) {
    // The main hand vector's length is taken as the reach from the main shoulder.
    double length = mainHand.length();
    Vec3 laid = pose.point(MAIN_Z);
    Vec3 blade = onSphere(mainShoulder, laid, length);
    if (twoHand && blend > 0.0F) {
      // The off-hand sphere is shifted back by the grip-to-grip offset, so a main-grip point on it
      // leaves the off grip within the off hand's reach.
      Vec3 advance = pose.point(OFF_Z).subtract(laid);
      Vec3 grip = twoHandGrip(laid, mainShoulder, length,
          offShoulder.subtract(advance), offHand.length());
      if (grip != null) {
        Vec3 one = blade.subtract(mainShoulder).normalize();
        Vec3 other = grip.subtract(mainShoulder).normalize();
        Vec3 target = one.scale(1.0F - blend).add(other.scale(blend));
        // If the two directions cancel, the unblended main-arm direction is kept.
        if (target.lengthSqr() < 1.0E-8D) target = one;
        blade = mainShoulder.add(target.normalize().scale(length));
      }
    }
    return pose.at(MAIN_Z, blade);
  }

  private static Vec3 onSphere(Vec3 centre, Vec3 desired, double distance) {
    Vec3 outward = desired.subtract(centre);
    double length = outward.length();
    return centre.add(length < 1.0E-6D
        ? new Vec3(0.0D, distance, 0.0D)
        : outward.scale(distance / length));
  }

  private static Vec3 twoHandGrip(
      Vec3 desired, Vec3 rear, double rearLength, Vec3 forward, double gripLength) {
    Vec3 axis = forward.subtract(rear);
    double separation = axis.length();
    if (separation < 1.0E-6D) return null;
    // This is the distance from the rear sphere's centre to the plane where the two spheres meet.
    // Example: radii 1 and 1, separation 1, gives 0.5 and a circle radius of √0.75 ≈ 0.866.
    double along = (rearLength * rearLength - gripLength * gripLength + separation * separation)
        / (2.0D * separation);
    double radiusSq = rearLength * rearLength - along * along;
    // Negative means the spheres do not meet, so there is no reachable grip.
    if (radiusSq < 0.0D) return null;
    Vec3 unit = axis.scale(1.0D / separation);
    Vec3 centre = rear.add(unit.scale(along));
    Vec3 outward = desired.subtract(centre);
    // The desired point is projected into the circle's plane, so the result is the nearest point
    // on the circle.
    outward = outward.subtract(unit.scale(outward.dot(unit)));
    // If the desired point lies on the axis, pick another direction on the circle.
    if (outward.lengthSqr() < 1.0E-8D) outward = FORWARD.subtract(unit.scale(FORWARD.dot(unit)));
    if (outward.lengthSqr() < 1.0E-8D) outward = new Vec3(1.0D, 0.0D, 0.0D).subtract(unit.scale(unit.x));
    return centre.add(outward.normalize().scale(Math.sqrt(radiusSq)));
  }

  private static Vec3 direction(int side, double tiltDegrees, double turnDegrees) {
    double tilt = Math.toRadians(tiltDegrees);
    double turn = Math.toRadians(turnDegrees);
    // Turn 0 points straight ahead (0, 0, -1). Turn 90° with tilt 0 gives (side, 0, 0), toward the
    // held side.
    return new Vec3(
        side * Math.cos(tilt) * Math.sin(turn),
        Math.sin(tilt) * Math.sin(turn),
        -Math.cos(turn));
  }

  private static Pose inView(
      Vec3 pivot, Vec3 bladeDirection, float scale, int side, boolean firstPerson, float shoulderY, double progress) {
    // TIP_Z lies below PIVOT_Z, so model -z must map to the blade direction; that makes model +z
    // its opposite.
    Vec3 z = bladeDirection.scale(-1.0D);
    Vec3 x;
    if (firstPerson) {
      // Face the blade toward the camera side, then add a small tilt that swings
      // further mid-slash.
      Vec3 camera = new Vec3(0.0D, 0.0D, side);
      // The camera-side vector is projected off the blade axis; the next two lines cover the case
      // where it lies along that axis.
      x = camera.subtract(z.scale(camera.dot(z)));
      if (x.lengthSqr() < 1.0E-8D) x = new Vec3(0.0D, 1.0D, 0.0D).subtract(z.scale(z.y));
      if (x.lengthSqr() < 1.0E-8D) x = new Vec3(1.0D, 0.0D, 0.0D);
      x = x.normalize();
      // The twist is 7° at the start and end of the slash and 12° at mid-progress.
      x = rotate(x, z, side * Math.toRadians(
          FACE_TILT_DEGREES + FACE_SWING_DEGREES * Math.sin(Math.PI * progress)));
    } else {
      x = new Vec3(0.0D, 1.0D, 0.0D).cross(z).normalize();
    }
    // With x and z perpendicular unit vectors, z × x completes a right-handed orthonormal frame.
    Vec3 y = z.cross(x).normalize();
    Matrix3f frame = new Matrix3f()
        .setColumn(0, new Vector3f((float) x.x, (float) x.y, (float) x.z))
        .setColumn(1, new Vector3f((float) y.x, (float) y.y, (float) y.z))
        .setColumn(2, new Vector3f((float) z.x, (float) z.y, (float) z.z));
    Quaternionf rotation = frame.getNormalizedRotation(new Quaternionf());
    if (!firstPerson) {
      // Mirror into the third-person held-item model's axes.
      pivot = new Vec3(-pivot.x, shoulderY - pivot.y, pivot.z);
      rotation.premul(MODEL_AXES);
    }
    return new Pose(pivot, rotation, scale);
  }

  private static Vec3 rotate(Vec3 vector, Vec3 axis, double radians) {
    // Rodrigues' rotation without the axis-parallel term, which is valid only because callers pass
    // a vector perpendicular to the axis.
    return vector.scale(Math.cos(radians)).add(axis.cross(vector).scale(Math.sin(radians)));
  }

  static void applyDeTransform(PoseStack pose) {
    pose.translate(0.29F, 0.29F, 0.5F);
    pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
    pose.mulPose(Axis.XP.rotationDegrees(45.0F));
    pose.scale(1.125F, 1.125F, 1.125F);
  }

  /** Invert {@link #applyDeTransform} before a full item matrix is reused. */
  static void inverseDeTransform(PoseStack pose) {
    // The inverse steps are applied in reverse order, so this cancels applyDeTransform when it
    // follows it on the same stack.
    pose.scale(1.0F / 1.125F, 1.0F / 1.125F, 1.0F / 1.125F);
    pose.mulPose(Axis.XP.rotationDegrees(-45.0F));
    pose.mulPose(Axis.YP.rotationDegrees(90.0F));
    pose.translate(-0.29F, -0.29F, -0.5F);
  }

  private static float ease(float value) {
    float t = Mth.clamp(value, 0.0F, 1.0F);
    // Smoothstep 3t² - 2t³: 0.25 gives 0.15625 and 0.5 gives 0.5, flat at both ends.
    return t * t * (3.0F - 2.0F * t);
  }
}
