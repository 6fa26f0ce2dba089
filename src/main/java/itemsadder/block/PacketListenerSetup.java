/*
 * Registers with ProtocolLib a DropItemPacketListener, bound to the plugin instance, that receives
 * client block-dig packets during play.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import dev.lone.itemsadder.Main;

public class PacketListenerSetup {
    public static void init() {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        protocolManager.addPacketListener(new DropItemPacketListener(Main.getInstance(), PacketType.Play.Client.BLOCK_DIG));
    }
}
