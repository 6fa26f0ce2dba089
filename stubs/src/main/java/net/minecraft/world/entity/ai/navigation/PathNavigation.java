// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() { }
    public void o() { stop(); }
    public void m() { stop(); }
}
