// Stand-in for Minecraft's AttributeMap (dgmodules stubs): an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, supplier::createInstance); }

    public double getValue(Holder<Attribute> attribute) {
        // Reading creates and keeps an instance, while vanilla falls back to the supplier without
        // storing one.
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }
}
