// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart (dgmodules stubs): posed boxes drawn as NEW_ENTITY quads.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    /**
     * Holds cubes only, with no child parts as Minecraft's ModelPart has, so a pose never carries
     * to children.
     */
    private final List<Cube> cubes;

    public ModelPart(List<Cube> cubes) { this.cubes = cubes; }

    public PartPose storePose() { return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot); }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
        xScale = 1; yScale = 1; zScale = 1;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale; yScale = other.yScale; zScale = other.zScale;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
        x = other.x; y = other.y; z = other.z;
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) { render(pose, consumer, light, overlay, -1); }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) cube.compile(pose.last(), consumer, light, overlay, color);
        pose.popPose();
    }

    /** An axis-aligned box in pixels (1/16 block), relative to the part's pivot. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        private static final int[][] FACES = { // corner bits: 1 = max x, 2 = max y, 4 = max z; then normal
                {1, 5, 4, 0, 0, -1, 0}, {7, 3, 2, 6, 0, 1, 0}, {3, 1, 0, 2, 0, 0, -1},
                {6, 4, 5, 7, 0, 0, 1}, {2, 0, 4, 6, -1, 0, 0}, {7, 5, 1, 3, 1, 0, 0}};
        /**
         * Each face maps the whole texture from 0 to 1, unlike Minecraft, whose cubes take their
         * UVs from the part's texture offset.
         */
        private static final float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            for (int[] f : FACES) {
                for (int i = 0; i < 4; i++) {
                    int c = f[i];
                    consumer.addVertex(pose, ((c & 1) != 0 ? maxX : minX) / 16.0F, ((c & 2) != 0 ? maxY : minY) / 16.0F,
                                    ((c & 4) != 0 ? maxZ : minZ) / 16.0F)
                            .setColor(color).setUv(UV[i][0], UV[i][1]).setOverlay(overlay).setLight(light)
                            .setNormal(pose, f[4], f[5], f[6]);
                }
            }
        }
    }
}
