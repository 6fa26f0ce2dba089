/*
 * Counts each incoming position, look or combined position-and-look packet into the owning boss
 * bar's moveCounter; outgoing packets are not counted.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class PacketCounterAdapter extends PacketAdapter {
    final DebugBossBar owner;

    PacketCounterAdapter(DebugBossBar owner, Plugin plugin, PacketType... packetTypes) {
        super(plugin, packetTypes);
        this.owner = owner;
    }

    @Override
    public void onPacketReceiving(PacketEvent e) {
        e.getPacket();
        // Each received packet adds one to the count, which TickRateCounter turns into a
        // per-second figure.
        owner.moveCounter.increment();
    }

    @Override
    public void onPacketSending(PacketEvent e) {
    }
}
