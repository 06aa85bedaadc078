// Stand-in for Minecraft's CollisionGetter (dgmodules stubs): the stand-in world has no blocks.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter {
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) { return List.of(); }
}
