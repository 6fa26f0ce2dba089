// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> base;

    private AttributeSupplier(Map<Holder<Attribute>, Double> base) {
        this.base = base;
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return base.getOrDefault(attribute, attribute.value().getDefaultValue());
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> base = new HashMap<>();

        public Builder add(Holder<Attribute> attribute, double value) {
            base.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(new HashMap<>(base)); }
    }
}
