// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public DyedItemColor withTooltip(boolean show) { return new DyedItemColor(rgb, show); }
}
