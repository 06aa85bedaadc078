// Stand-in for Minecraft's EnderDragon (dgmodules stubs): multipart hitboxes, no phases or AI.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

public class EnderDragon extends Mob implements Enemy {
    /** Part name, width, height and offset from the dragon (x, y, z before turning by its yaw). */
    private static final Object[][] PARTS = {{"head", 1, 1, 0, 3, 6.5}, {"neck", 3, 3, 0, 2.5, 4}, {"body", 5, 3, 0, 2, 0},
            {"tail", 2, 2, 0, 2.5, -3.5}, {"tail", 2, 2, 0, 2.5, -5.5}, {"tail", 2, 2, 0, 2.5, -7.5}, {"wing", 4, 2, 4.5, 3, 0}, {"wing", 4, 2, -4.5, 3, 0}};
    private final EnderDragonPart[] subEntities = new EnderDragonPart[PARTS.length];
    public final EnderDragonPart head;
    public final EnderDragonPart body;
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        for (int i = 0; i < PARTS.length; i++) {
            subEntities[i] = new EnderDragonPart(this, (String) PARTS[i][0], ((Number) PARTS[i][1]).floatValue(), ((Number) PARTS[i][2]).floatValue());
        }
        head = subEntities[0];
        body = subEntities[2];
        placeParts();
    }

    /** Puts each part at its offset from the dragon, turned by the dragon's yaw. */
    private void placeParts() {
        if (subEntities == null || subEntities[0] == null) return;
        for (int i = 0; i < PARTS.length; i++) {
            Vec3 offset = new Vec3(((Number) PARTS[i][3]).doubleValue(), ((Number) PARTS[i][4]).doubleValue(), ((Number) PARTS[i][5]).doubleValue());
            subEntities[i].setOldPosAndRot();
            subEntities[i].setPos(position().add(offset.yRot((float) Math.toRadians(-getYRot()))));
        }
    }

    @Override public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        placeParts();
    }

    @Override public void setYRot(float yRot) {
        super.setYRot(yRot);
        placeParts();
    }

    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return subEntities; }
    @Override public boolean hurt(DamageSource source, float amount) { return hurt(body, source, amount); }

    /** As vanilla: a hit on any part but the head deals a quarter (plus up to 1). */
    public boolean hurt(EnderDragonPart part, DamageSource source, float damage) {
        if (part != head) damage = damage / 4.0F + Math.min(damage, 1.0F);
        return damage >= 0.01F && super.hurt(source, damage);
    }

    /** Vanilla's 200-tick death animation, then removal. */
    @Override protected void tickDeath() {
        if (++dragonDeathTime >= 200 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }
}
