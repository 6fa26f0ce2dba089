// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.material;

public class Fluid {
    public static final Fluid EMPTY = new Fluid();

    public int getTickDelay(net.minecraft.world.level.LevelReader level) { return 5; }
}
