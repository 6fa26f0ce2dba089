// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public record ClientboundResourcePackPushPacket(UUID id, String url, String hash, boolean required, Optional<Component> prompt) implements Packet<Object> {
}
