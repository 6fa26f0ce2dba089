// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetPassengersPacket(int vehicle, int[] passengers) implements Packet<Object> {
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this(vehicle.getId(), vehicle.passengers.stream().mapToInt(Entity::getId).toArray());
    }

    @Override
    public String toString() { return "ClientboundSetPassengersPacket[vehicle=" + vehicle + ", passengers=" + java.util.Arrays.toString(passengers) + "]"; }
}
