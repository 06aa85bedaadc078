// Stand-in for Minecraft's AttributeSupplier (dgmodules stubs): base values per attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    AttributeSupplier(Map<Holder<Attribute>, Double> values) { this.values = Map.copyOf(values); }

    public static Builder builder() { return new Builder(); }

    /** A fresh instance with the base value, or null when the supplier lacks the attribute. */
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = values.get(attribute);
        return base == null ? null : new AttributeInstance(base);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
