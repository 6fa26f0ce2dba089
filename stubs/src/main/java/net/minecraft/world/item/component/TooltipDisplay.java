// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.SequencedSet;

import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());
    /** DEFAULT under the name the obfuscated callers read. */
    public static final TooltipDisplay c = DEFAULT;

    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        SequencedSet<DataComponentType<?>> set = new LinkedHashSet<>(hiddenComponents);
        if (hidden) set.add(type);
        else set.remove(type);
        return new TooltipDisplay(hideTooltip, set);
    }

    public TooltipDisplay a(DataComponentType<?> type, boolean hidden) { return withHidden(type, hidden); }
}
