package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * A packet about one entity, built once and sent to any number of players.
 */
public abstract class EquipmentPacketBase {
    protected final PacketContainer packet;

    protected EquipmentPacketBase(PacketContainer packet) {
        this.packet = packet;
    }

    public void setEntityId(int entityId) {
        packet.getIntegers().write(0, entityId);
    }

    public PacketContainer getPacketContainer() {
        return packet;
    }

    public void send(Player player) {
        PlayerAbilities.sendPacket(player, packet);
    }
}
