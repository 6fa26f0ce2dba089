// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public interface TagType<T extends Tag> {
    String getName();

    static <T extends Tag> TagType<T> named(String name) {
        return () -> name;
    }
}
