// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.ArrayList;
import java.util.List;

public class ClientboundBundlePacket implements Packet<Object> {
    private final List<Packet<?>> packets = new ArrayList<>();

    public ClientboundBundlePacket(Iterable<? extends Packet<?>> packets) {
        packets.forEach(this.packets::add);
    }

    public Iterable<Packet<?>> subPackets() { return packets; }

    @Override
    public String toString() { return "ClientboundBundlePacket" + packets; }
}
