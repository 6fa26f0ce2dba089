// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
    public Unbreakable withTooltip(boolean show) { return new Unbreakable(show); }
}
