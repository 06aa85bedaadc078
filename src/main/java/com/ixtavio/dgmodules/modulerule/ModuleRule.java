/*
 * Wraps one ModuleTier as a rule and converts it to and from NBT for saving, and to and from a
 * network buffer for syncing; both forms carry only the tier.
 */
package com.ixtavio.dgmodules.modulerule;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A world's module rule: the widest module tier it allows. */
public record ModuleRule(ModuleTier tier) {
    public static final ModuleRule ORIGINAL_DEFAULT = new ModuleRule(ModuleTier.ORIGINAL);
    /**
     * writeEnum sends the constant's ordinal, so client and server must share the same ModuleTier
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ModuleRule> STREAM_CODEC = StreamCodec.of(
            (buf, rule) -> buf.writeEnum(rule.tier),
            buf -> new ModuleRule(buf.readEnum(ModuleTier.class)));

    public CompoundTag save(CompoundTag tag) {
        // Stored by constant name rather than ordinal, so reordering ModuleTier keeps saved worlds
        // readable, unlike the stream codec above.
        tag.putString("tier", tier.name());
        return tag;
    }

    /** An unknown or missing tier reads as ORIGINAL. */
    public static ModuleRule load(CompoundTag tag) {
        for (ModuleTier tier : ModuleTier.values()) {
            // The match is exact and case-sensitive, so "original" in lower case would not match
            // any constant.
            if (tier.name().equals(tag.getString("tier"))) {
                return new ModuleRule(tier);
            }
        }
        return ORIGINAL_DEFAULT;
    }
}
