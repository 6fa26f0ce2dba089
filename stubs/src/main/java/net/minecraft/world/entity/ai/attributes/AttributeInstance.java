// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public double getValue() { return baseValue; }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
        if (onDirty != null) onDirty.accept(this);
    }

    /** The attribute and its value, as a sent packet prints them. */
    @Override
    public String toString() { return attribute.value().getDescriptionId() + "=" + baseValue; }
}
