/*
 * Watches outgoing entity-destroy packets. For each destroyed entity that is a tracked custom
 * trident, it hides that trident's item display from the receiving player after a delay of 5. Only
 * players for whom VersionChecker.isAtLeastProtocol1214 is true are handled.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketAdapter.AdapterParameteters;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;

class TridentDestroyAdapter extends PacketAdapter {
    final TridentHandler owner;

    TridentDestroyAdapter(TridentHandler owner, AdapterParameteters parameters) {
        super(parameters);
        this.owner = owner;
    }

    public void onPacketSending(PacketEvent e) {
        try {
            PacketContainer container = e.getPacket();
            Player player = e.getPlayer();
            if (!VersionChecker.isAtLeastProtocol1214(player)) {
                return;
            }
            // The destroyed ids are read from the packet's first int list; a missing or empty list
            // ends early.
            List<Integer> entityIds = (List)container.getIntLists().read(0);
            if (entityIds == null || entityIds.isEmpty()) {
                return;
            }

            for (Integer entityId : entityIds) {
                // The id resolves to a trident through tridentsById, then to its entry through
                // entries; a miss at either step skips that id.
                Trident trident = (Trident) owner.tridentsById.get(entityId);
                if (trident == null) {
                    continue;
                }
                TridentEntry tridentEntry = (TridentEntry)owner.entries.get(trident);
                if (tridentEntry == null) {
                    continue;
                }
                SchedulerUtils.runAsyncLater(() -> {
                    PacketManager.getService().hideEntity(tridentEntry.display, player);
                }, 5L);
            }
        } catch (Exception ex) {
            // Any failure is logged as a warning, and the packet itself is not modified.
            PluginLogger.warn("Failed to handle ENTITY_DESTROY packet for Trident: " + ex.getMessage());
        }

    }
}
