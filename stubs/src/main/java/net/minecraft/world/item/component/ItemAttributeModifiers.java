// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    public ItemAttributeModifiers withTooltip(boolean show) { return new ItemAttributeModifiers(modifiers, show); }

    /** An entry as the obfuscated callers name it. */
    public interface c {
        Holder<Attribute> attribute();

        AttributeModifier modifier();

        /** modifier under the name the obfuscated callers use. */
        default AttributeModifier b() { return modifier(); }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, Object slot) implements c {
    }
}
