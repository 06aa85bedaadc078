// Stand-in for Minecraft's DamageSource (dgmodules stubs).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    /**
     * Keeps no source position; vanilla DamageSource stores one and otherwise falls back to the
     * direct entity's position.
     */
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Holder<DamageType> typeHolder() { return type; }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.isCreative(); }
    /** Vanilla's BYPASSES_INVULNERABILITY damage type tag. */
    public boolean bypassesInvulnerability() { return is(DamageTypes.GENERIC_KILL) || is(DamageTypes.FELL_OUT_OF_WORLD); }
    @Override public String toString() { return "DamageSource (" + type.value().msgId() + ")"; }
}
