/*
 * Decides whether an execution attack may hit a living entity, using a three-bit category mask
 * plus optional per-entity-type overrides. allows checks the target's registry id in overrides
 * first and only falls back to classify and the mask when there is no entry. Instances are
 * immutable: toggle and withOverride build new rules, and the constructor copies the map and
 * rejects masks outside 0..7 or more than 4096 overrides. CODEC handles data serialization with
 * defaults for missing fields. STREAM_CODEC writes the mask as one byte, then a var-int count,
 * then id/boolean pairs.
 */
package com.ixtavio.dgmodules.modules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public record ExecutionTargetRules(int categories, Map<ResourceLocation, Boolean> overrides) {
	/**
	 * Equals 0x1 | 0x2 | 0x4, the OR of all three Category masks, so every category is enabled.
	 */
	public static final int ALL_CATEGORIES = 7;
	public static final int MAX_OVERRIDES = 4096;
	public static final ExecutionTargetRules DEFAULT = new ExecutionTargetRules(ALL_CATEGORIES, Map.of());
	public static final ExecutionTargetRules NONE = new ExecutionTargetRules(0, Map.of());
	/**
	 * Entity types counted as neutral even though the Player and NeutralMob checks in classify do
	 * not catch them.
	 */
	private static final Set<EntityType<?>> OTHER_NEUTRAL = Set.of(EntityType.PIGLIN, EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.FOX, EntityType.GOAT, EntityType.LLAMA, EntityType.TRADER_LLAMA);
	/**
	 * The size cap is checked while decoding, so oversized data becomes a DataResult error instead
	 * of reaching the constructor's IllegalArgumentException.
	 */
	private static final Codec<Map<ResourceLocation, Boolean>> OVERRIDES_CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Codec.BOOL).validate(map -> map.size() <= MAX_OVERRIDES ? DataResult.success(map) : DataResult.error(() -> "Too many execution target overrides"));
	/**
	 * Missing fields default to all categories and no overrides, and intRange rejects a stored
	 * mask outside 0..7.
	 */
	public static final Codec<ExecutionTargetRules> CODEC = RecordCodecBuilder.create(instance -> instance.group(Codec.intRange(0, ALL_CATEGORIES).optionalFieldOf("categories", ALL_CATEGORIES).forGetter(ExecutionTargetRules::categories), OVERRIDES_CODEC.optionalFieldOf("overrides", Map.of()).forGetter(ExecutionTargetRules::overrides)).apply(instance, ExecutionTargetRules::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, ExecutionTargetRules> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public ExecutionTargetRules decode(RegistryFriendlyByteBuf buf) {
			var categories = buf.readUnsignedByte();
			var size = buf.readVarInt();
			// The count is checked before the read loop, so a bad size never drives the loop;
			// readUnsignedByte cannot be negative, so the mask only needs an upper bound.
			if (categories > ALL_CATEGORIES || size < 0 || size > MAX_OVERRIDES) {
				throw new DecoderException("Invalid execution target rules");
			}
			Map<ResourceLocation, Boolean> overrides = new HashMap<>();
			for (var index = 0; index < size; index++) {
				// If an id appears twice in the stream, the later boolean replaces the earlier
				// one.
				overrides.put(buf.readResourceLocation(), buf.readBoolean());
			}
			return new ExecutionTargetRules(categories, overrides);
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, ExecutionTargetRules rules) {
			// A single byte is enough because the constructor keeps categories within 0..7.
			buf.writeByte(rules.categories);
			buf.writeVarInt(rules.overrides.size());
			rules.overrides.forEach((id, allowed) -> {
				buf.writeResourceLocation(id);
				buf.writeBoolean(allowed);
			});
		}
	};

	public ExecutionTargetRules(int categories, Map<ResourceLocation, Boolean> overrides) {
		if (categories < 0 || categories > ALL_CATEGORIES || overrides.size() > MAX_OVERRIDES) {
			throw new IllegalArgumentException("Invalid execution target rules");
		}
		// Map.copyOf gives an unmodifiable map and throws on null keys or values.
		overrides = Map.copyOf(overrides);
		this.categories = categories;
		this.overrides = overrides;
	}

	public boolean allows(LivingEntity target) {
		// An override wins whether it is true or false; for example, with mask 1 (neutral only), a
		// zombie is denied unless its id maps to true.
		var override = overrides.get(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
		return override != null ? override : enabled(classify(target));
	}

	public boolean enabled(Category category) {
		// Example: categories 5 (neutral + friendly) & HOSTILE 0x2 gives 0, so the result is
		// false.
		return (categories & category.mask) != 0;
	}

	public Selection selection(ResourceLocation id) {
		var allowed = overrides.get(id);
		// No entry maps to DEFAULT, true maps to ALLOW and false maps to DENY.
		return allowed == null ? Selection.DEFAULT : allowed ? Selection.ALLOW : Selection.DENY;
	}

	public ExecutionTargetRules toggle(Category category) {
		// XOR flips one bit, so 7 ^ 0x2 = 5 turns hostile off and toggling again restores 7; the
		// result always stays within 0..7.
		return new ExecutionTargetRules(categories ^ category.mask, overrides);
	}

	public ExecutionTargetRules withOverride(ResourceLocation id, Selection selection) {
		Map<ResourceLocation, Boolean> next = new HashMap<>(overrides);
		// DEFAULT removes the entry, so the target's category decides again.
		if (selection == Selection.DEFAULT) {
			next.remove(id);
		} else {
			next.put(id, selection == Selection.ALLOW);
		}
		return new ExecutionTargetRules(categories, next);
	}

	public static Category classify(LivingEntity target) {
		// The neutral checks run first, so a NeutralMob that is also an Enemy or in the MONSTER
		// category still counts as neutral, and players are always neutral.
		if (target instanceof Player || target instanceof NeutralMob || OTHER_NEUTRAL.contains(target.getType())) {
			return Category.NEUTRAL;
		}
		// Anything that is not neutral, not an Enemy and not in the MONSTER category falls through
		// to FRIENDLY.
		return target instanceof Enemy || target.getType().getCategory() == MobCategory.MONSTER ? Category.HOSTILE : Category.FRIENDLY;
	}

	public enum Category {
		NEUTRAL(0x1, "neutral"),
		HOSTILE(0x2, "hostile"),
		FRIENDLY(0x4, "friendly");

		public final int mask;
		public final String key;

		Category(int mask, String key) {
			this.mask = mask;
			this.key = key;
		}
	}

	public enum Selection {
		DEFAULT("default"), ALLOW("allow"), DENY("deny");

		public final String key;

		Selection(String key) {
			this.key = key;
		}

		/**
		 * Wraps by ordinal: DEFAULT goes to ALLOW, ALLOW to DENY, and DENY back to DEFAULT.
		 */
		public Selection next() {
			return values()[(ordinal() + 1) % values().length];
		}
	}
}
