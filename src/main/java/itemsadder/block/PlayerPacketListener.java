/*
 * Listens for incoming packets of the types given to the constructor and decodes each one through
 * the packet service into a PlayerInputData. The result is stored in
 * HelmetVehicleListener.settingsByPlayer under the sending player.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Stores the latest input data per player; clients older than protocol 1.21.3 are skipped while
 * dev.lone.itemsadder.Main.viaVersionPresent is set.
 */
class PlayerPacketListener extends PacketAdapter {
    PlayerPacketListener(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        super(plugin, listenerPriority, types);
    }

    @Override
    public void onPacketReceiving(PacketEvent e) {
        Player player = e.getPlayer();

        if(dev.lone.itemsadder.Main.viaVersionPresent && !VersionChecker.isAtLeastProtocol1213(player))
            return;

        PacketContainer packet = e.getPacket();

        // The packet is only read and never cancelled, so it carries on through normal processing.
        PlayerInputData infos = PacketManager.getService().readEntityUseAction(packet);

        // put replaces any earlier entry, so the map holds just the most recent decoded input for
        // each player.
        HelmetVehicleListener.settingsByPlayer.put(player,infos);
    }
}
