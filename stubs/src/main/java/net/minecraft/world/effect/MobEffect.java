// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
