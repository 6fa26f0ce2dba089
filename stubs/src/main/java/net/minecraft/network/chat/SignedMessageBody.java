// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat;

public record SignedMessageBody(String content) {
    public record Packed(String content) {
    }
}
