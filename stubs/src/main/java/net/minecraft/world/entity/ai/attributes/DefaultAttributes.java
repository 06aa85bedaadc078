// Stand-in for Minecraft's DefaultAttributes (dgmodules stubs).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        put(EntityType.ENDER_DRAGON, mob(200.0, 0.7, 2.0));
        put(EntityType.FOX, mob(10.0, 0.3, 2.0));
        put(EntityType.GOAT, mob(10.0, 0.2, 2.0));
        put(EntityType.LLAMA, mob(22.0, 0.175, 2.0));
        put(EntityType.TRADER_LLAMA, mob(22.0, 0.175, 2.0));
        put(EntityType.PIG, mob(10.0, 0.25, 2.0));
        put(EntityType.PIGLIN, mob(16.0, 0.35, 5.0));
        put(EntityType.SPIDER, mob(16.0, 0.3, 2.0));
        put(EntityType.CAVE_SPIDER, mob(12.0, 0.3, 2.0));
        put(EntityType.ZOMBIE, mob(20.0, 0.23, 3.0));
        put(EntityType.ZOMBIFIED_PIGLIN, mob(20.0, 0.23, 5.0));
        put(EntityType.PLAYER, Player.createAttributes().build());
    }

    private DefaultAttributes() {}

    /**
     * Every mob gets attack damage here, so even a pig has one; vanilla's pig attributes carry
     * none, and asking its map for that value throws.
     */
    private static AttributeSupplier mob(double health, double speed, double attack) {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.ATTACK_DAMAGE, attack).build();
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + EntityType.getKey(type));
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
