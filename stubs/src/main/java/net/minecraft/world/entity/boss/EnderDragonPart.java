// Stand-in for Minecraft's EnderDragonPart (dgmodules stubs): hits go to the dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.neoforged.neoforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final String name;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.name = name;
        this.dimensions = EntityDimensions.scalable(width, height);
    }

    @Override public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source) && getParent().hurt(this, source, amount); }
    @Override public boolean isRemoved() { return getParent().isRemoved(); }
}
