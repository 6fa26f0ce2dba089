package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketAdapter.AdapterParameteters;
import com.comphenix.protocol.events.PacketEvent;

/**
 * Clients that see custom tridents as item displays don't get the vanilla trident spawned.
 */
class TridentSpawnAdapter extends PacketAdapter {
    final TridentHandler owner;

    TridentSpawnAdapter(TridentHandler owner, AdapterParameteters parameters) {
        super(parameters);
        this.owner = owner;
    }

    public void onPacketSending(PacketEvent e) {
        try {
            if (!VersionChecker.isAtLeastProtocol1214(e.getPlayer())) {
                return;
            }
            Integer entityId = e.getPacket().getIntegers().read(0);
            if (entityId != null && this.owner.tridentsById.containsKey(entityId)) {
                e.setCancelled(true);
            }
        } catch (Exception ex) {
            PluginLogger.warn("Failed to handle SPAWN_ENTITY packet for Trident: " + ex.getMessage());
        }
    }
}
