package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketAdapter.AdapterParameteters;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;

/**
 * When a player collects a custom trident, its display starts flying to that player.
 */
class TridentCollectAdapter extends PacketAdapter {
    final TridentHandler owner;

    TridentCollectAdapter(TridentHandler owner, AdapterParameteters parameters) {
        super(parameters);
        this.owner = owner;
    }

    public void onPacketSending(PacketEvent e) {
        try {
            Player player = e.getPlayer();
            if (!VersionChecker.isAtLeastProtocol1214(player)) {
                return;
            }
            Integer collectedId = e.getPacket().getIntegers().read(0);
            Integer collectorId = e.getPacket().getIntegers().read(1);
            Trident trident = collectedId == null ? null : this.owner.tridentsById.get(collectedId);
            if (trident == null || collectorId == null || collectorId != player.getEntityId()) {
                return;
            }
            TridentEntry entry = this.owner.entries.get(trident);
            if (entry != null && entry.getState() == PickupMode.NONE) {
                entry.startPickup(player);
            }
        } catch (Exception ex) {
            PluginLogger.warn("Failed to handle COLLECT packet for Trident: " + ex.getMessage());
        }
    }
}
