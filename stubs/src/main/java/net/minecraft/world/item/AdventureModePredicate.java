// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

public record AdventureModePredicate(java.util.List<Object> predicates, boolean showInTooltip) {
    public AdventureModePredicate withTooltip(boolean show) { return new AdventureModePredicate(predicates, show); }
}
