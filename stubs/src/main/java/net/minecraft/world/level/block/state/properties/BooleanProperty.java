// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}
