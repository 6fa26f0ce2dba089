// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

public record ClientboundTransferPacket(String host, int port) implements Packet<Object> {
}
