package com.ixtavio.dgmodules.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The core of a shield dome: players within its radius are covered, and the shield pool soaks up
 * blows aimed at them while it holds enough.
 */
public class DraconicShieldDomeCoreEntity extends LivingEntity {
    public static final double MAX_RADIUS = 64.0D;

    public double radius = 16.0D;
    public float shield = 1000.0F;

    public DraconicShieldDomeCoreEntity(EntityType<? extends DraconicShieldDomeCoreEntity> type, Level level) {
        super(type, level);
    }

    public boolean contains(Entity entity) {
        double r = Math.min(radius, MAX_RADIUS);
        return entity.level() == level() && distanceToSqr(entity) <= r * r;
    }

    /** Takes amount from the pool and returns true when the pool holds it; otherwise changes nothing. */
    public boolean absorbDamageFromShield(DamageSource source, float amount) {
        if (!(amount > 0.0F) || shield < amount) {
            return false;
        }
        shield -= amount;
        return true;
    }
}
