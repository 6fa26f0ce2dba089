// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    public IntegerProperty(String name) {
        super(name, Integer.class);
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name); }
}
