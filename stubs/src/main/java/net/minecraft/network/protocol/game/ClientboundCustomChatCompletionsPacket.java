// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.List;

public record ClientboundCustomChatCompletionsPacket(Action action, List<String> entries) implements Packet<Object> {
    public enum Action { ADD, REMOVE, SET }
}
