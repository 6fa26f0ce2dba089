// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public interface Tag {
    TagType<?> getType();

    Tag copy();

    default String getAsString() { return toString(); }
}
