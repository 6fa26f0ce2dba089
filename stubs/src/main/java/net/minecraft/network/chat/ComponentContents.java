// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
