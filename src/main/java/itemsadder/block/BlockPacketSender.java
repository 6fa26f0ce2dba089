package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Collects block changes and sends them to the given players in one go, as block change packets.
 */
public class BlockPacketSender {
    private final List<Player> players;
    private final List<PacketContainer> packets = new ArrayList<>();

    public BlockPacketSender(List<Player> players) {
        this.players = players;
    }

    public void addBlock(Vector position, WrappedBlockData data) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.BLOCK_CHANGE);
        packet.getBlockPositionModifier().write(0, new BlockPosition(position.getBlockX(), position.getBlockY(), position.getBlockZ()));
        packet.getBlockData().write(0, data);
        packets.add(packet);
    }

    public void send() {
        for (Player player : players) {
            for (PacketContainer packet : packets) {
                PlayerAbilities.sendPacket(player, packet);
            }
        }
    }
}
