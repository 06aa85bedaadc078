// Stand-in for Minecraft's net.minecraft.client.Camera (dgmodules stubs): position and rotation of the view.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private Entity entity;
    private boolean detached;

    /** At the entity's interpolated eye, or 4 blocks behind it when detached. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        Vec3 eye = new Vec3(Mth.lerp(partialTick, entity.xOld, entity.getX()), Mth.lerp(partialTick, entity.yOld, entity.getY()),
                Mth.lerp(partialTick, entity.zOld, entity.getZ())).add(0.0, entity.getEyePosition().y - entity.getY(), 0.0);
        // Always exactly 4 blocks back, with no shortening when blocks are in the way, unlike
        // Minecraft, which clips the distance on collision.
        position = detached ? eye.subtract(Vec3.directionFromRotation(xRot, yRot).scale(4.0)) : eye;
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
}
