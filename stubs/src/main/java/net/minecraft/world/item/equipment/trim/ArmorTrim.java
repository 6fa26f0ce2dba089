// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.equipment.trim;

public record ArmorTrim(Object material, Object pattern, boolean showInTooltip) {
    public ArmorTrim withTooltip(boolean show) { return new ArmorTrim(material, pattern, show); }
    public ArmorTrim a(boolean show) { return withTooltip(show); }
}
