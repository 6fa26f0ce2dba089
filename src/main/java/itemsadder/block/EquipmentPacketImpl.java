package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.inventory.ItemStack;

/**
 * The packet that shows an item in one equipment slot of an entity on the client.
 */
public class EquipmentPacketImpl extends EquipmentPacketBase {
    public EquipmentPacketImpl() {
        super(new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT));
    }

    public void setSlotItem(EnumWrappers.ItemSlot slot, ItemStack item) {
        PlayerUtils2.getImpl().addEquipmentEntry(packet, slot, item);
    }
}
