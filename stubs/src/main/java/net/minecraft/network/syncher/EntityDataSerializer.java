// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
