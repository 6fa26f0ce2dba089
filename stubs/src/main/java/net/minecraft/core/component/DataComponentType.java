// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
