// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<Object> {
    @Override
    public String toString() { return "ClientboundRemoveEntitiesPacket" + java.util.Arrays.toString(entityIds); }
}
