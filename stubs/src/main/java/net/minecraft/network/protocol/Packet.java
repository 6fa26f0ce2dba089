// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// A packet is a plain value: the stand-in records what the plug-in sends and delivers nothing.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
