/*
 * Keeps at most one scoreboard packet listener alive through a static instance. register creates
 * the instance and attaches its adapter, limited to server score packets, only when no instance
 * exists. unregister detaches the adapter and clears the instance. Repeated calls of either do
 * nothing after the first.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.itemsadder.Main;

import org.bukkit.event.Listener;

public class ScoreboardPacketManager implements Listener {
    PacketAdapter packetAdapter;
    private static ScoreboardPacketManager instance = null;

    public static void setRegistered(boolean isRegistered) {
        if (isRegistered) {
            ScoreboardPacketManager.register();
        } else {
            ScoreboardPacketManager.unregister();
        }

    }

    public static void register() {
        if (ScoreboardPacketManager.instance == null) {
            ScoreboardPacketManager.instance = new ScoreboardPacketManager();
            ScoreboardPacketManager.instance.registerPacketListener();
        }

    }

    public static void unregister() {
        if (ScoreboardPacketManager.instance != null) {
            ScoreboardPacketManager.instance.unregisterPacketListener();
            // Clearing the instance lets a later register build a fresh adapter.
            ScoreboardPacketManager.instance = null;
        }

    }

    private void registerPacketListener() {
        this.packetAdapter = new ScoreboardPacketAdapter(this,
                new PacketAdapter.AdapterParameteters()
                        .plugin(Main.getInstance())
                        .types(new PacketType[]{PacketType.Play.Server.SCOREBOARD_SCORE})
        );
        PacketManager.addListener(this.packetAdapter);
        EventRegistrar.register(this, Main.getInstance());
    }

    private void unregisterPacketListener() {
        PacketManager.removeListener(this.packetAdapter);
    }
}
