package com.ixtavio.dgmodules.modulerule;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Modules this mod adds, keyed by their {@code dgmodules:} id, with the tier a player
 * first gains access to it. An id missing here is treated as {@link ModuleTier#ORIGINAL}.
 */
public final class ModuleTierRegistry {

    private static final Map<ResourceLocation, ModuleTier> INTRODUCED_AT = new HashMap<>();

    static {
        register(ModuleTier.LIGHTWEIGHT,
                "flight_tuner",
                "satiety",
                "shield_control_booster",
                "wyvern_energy_saver", "draconic_energy_saver", "chaotic_energy_saver",
                "wyvern_blast_space", "draconic_blast_space", "chaotic_blast_space");

        register(ModuleTier.BALANCED,
                "negative_effect_immunity",
                "host_integrity",
                "frame_breaker",
                "wyvern_hp_damage", "draconic_hp_damage", "chaotic_hp_damage");

        register(ModuleTier.ORIGINAL,
                "chaos_laser", "cataclysm_arrow", "grievous_wounds",
                "dragon_guard",
                "phase_shield",
                "dimension_anchor",
                "compressed_chaotic_energy", "compressed_chaotic_shield_recovery",
                "compressed_chaotic_large_shield_capacity", "compressed_chaotic_damage", "compressed_chaotic_speed",
                "execution");
    }

    private static void register(ModuleTier tier, String... paths) {
        for (String p : paths) {
            INTRODUCED_AT.put(ResourceLocation.fromNamespaceAndPath("dgmodules", p), tier);
        }
    }

    /** The tier a module is introduced at; {@link ModuleTier#ORIGINAL} for anything unlisted. */
    public static ModuleTier introducedAt(ResourceLocation id) {
        return INTRODUCED_AT.getOrDefault(id, ModuleTier.ORIGINAL);
    }

    public static boolean isAllowed(ResourceLocation id, ModuleTier allowedTier) {
        return introducedAt(id).ordinal() <= allowedTier.ordinal();
    }

    private ModuleTierRegistry() {}
}
