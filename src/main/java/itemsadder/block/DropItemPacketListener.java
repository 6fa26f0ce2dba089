/*
 * Listens for incoming packets of the types passed in by the caller and reads the dig action from
 * each one. Only DROP_ITEM and DROP_ALL_ITEMS fire a HeldItemCheckEvent for the sender's main-hand
 * item.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.plugin.Plugin;

class DropItemPacketListener extends PacketAdapter {

    DropItemPacketListener(Plugin plugin, PacketType... types) {
        super(plugin, types);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        EnumWrappers.PlayerDigType action = PacketManager.getService().readDigType(event.getPacket());
        if (action.equals(EnumWrappers.PlayerDigType.DROP_ITEM) || action.equals(EnumWrappers.PlayerDigType.DROP_ALL_ITEMS)) {
            HeldItemCheckEvent call = new HeldItemCheckEvent(event.getPlayer());

            if (!EventRegistrar.callEvent(call)) {
                // When EventRegistrar.callEvent returns false, the packet is cancelled and
                // updateInventory resends the inventory so the client's view matches the server
                // again.
                event.setCancelled(true);
                event.getPlayer().updateInventory();
            }
        }
    }
}
