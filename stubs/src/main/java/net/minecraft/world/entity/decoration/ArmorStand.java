// Stand-in for Minecraft's ArmorStand (dgmodules stubs): vanilla's two-punch break, no damage events.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public long lastHit;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public ArmorStand(Level level) { this(EntityType.ARMOR_STAND, level); }

    @Override
    public void kill() { remove(RemovalReason.KILLED); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved()) return false;
        if (source.bypassesInvulnerability()) {
            kill();
            return false;
        }
        if (isInvulnerableTo(source) || isInvisible()) return false;
        if (source.getEntity() instanceof Player player) {
            long time = level().getGameTime();
            if (!player.isCreative() && time - lastHit > 5L) {
                lastHit = time;
                return true;
            }
            // Removes the stand without dropping the armour stand item or its equipment, which
            // vanilla's break by a player does.
            kill();
            return true;
        }
        float health = getHealth() - amount;
        if (health <= 0.5F) kill();
        else setHealth(health);
        return true;
    }
}
