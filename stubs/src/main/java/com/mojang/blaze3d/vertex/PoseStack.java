// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack (dgmodules stubs): a stack of JOML pose/normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f(), new Matrix3f())));

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        if (Math.abs(x) != Math.abs(y) || Math.abs(y) != Math.abs(z)) last().normal.scale(1 / x, 1 / y, 1 / z);
        else if (x < 0 || y < 0 || z < 0) last().normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal))); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("PoseStack underflow");
        poses.removeLast();
    }

    public Pose last() { return poses.getLast(); }

    public record Pose(Matrix4f pose, Matrix3f normal) {
        /**
         * Always normalises the result; Minecraft's skips normalising while the pose's normals are
         * still trusted, that is, until a non-uniform scale.
         */
        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) { return normal.transform(x, y, z, dest).normalize(); }
    }
}
