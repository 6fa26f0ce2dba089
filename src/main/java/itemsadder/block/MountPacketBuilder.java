package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * The packet that puts passengers on a vehicle entity on the client.
 */
public class MountPacketBuilder extends EquipmentPacketBase {
    public MountPacketBuilder() {
        super(new PacketContainer(PacketType.Play.Server.MOUNT));
    }

    public void setVehicle(int vehicleId) {
        setEntityId(vehicleId);
    }

    public void setPassengers(int[] passengerIds) {
        packet.getIntegerArrays().write(0, passengerIds);
    }

    public void sendTo(Player player) {
        send(player);
    }
}
