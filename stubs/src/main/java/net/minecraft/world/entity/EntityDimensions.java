// Stand-in for Minecraft's EntityDimensions (dgmodules stubs).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike vanilla, this record carries no attachments and no fixed flag.
 */
public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F); }

    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight); }

    public AABB makeBoundingBox(Vec3 pos) {
        float half = width / 2.0F;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }
}
