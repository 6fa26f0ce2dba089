package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Data of a delayed action: its delay in ticks.
 */
public abstract class ActionDataBase {
    /** The set-slot packet: container id (int 0), state id (int 1), slot (int 2) and the item. */
    protected final PacketContainer handle = new PacketContainer(PacketType.Play.Server.SET_SLOT);

    public abstract int getDelay();

    public abstract void setDelay(int delay);

    public void setContainerId(int containerId) {
        handle.getIntegers().write(0, containerId);
    }

    public void setItem(ItemStack item) {
        handle.getItemModifier().write(0, item);
    }

    public void send(Player player) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, handle);
    }
}
