// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.armortrim;

public record ArmorTrim(Object material, Object pattern, boolean showInTooltip) {
    public ArmorTrim withTooltip(boolean show) { return new ArmorTrim(material, pattern, show); }
}
