// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls. A packet sent to the
// player first goes past the packet library's listeners, as the real library's hook in the connection does.
package net.minecraft.server.network;

import com.comphenix.protocol.ProtocolLibrary;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.entity.Player;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void send(Packet<?> packet) {
        if (!(player.getBukkitEntity() instanceof Player bukkit) || ProtocolLibrary.getProtocolManager().sendGamePacket(bukkit, packet)) {
            super.send(packet);
        }
    }
}
