// Stand-in for the packet library (com.comphenix.protocol): a packet listener.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

import java.util.Set;

public interface PacketListener {
    void onPacketSending(PacketEvent event);

    void onPacketReceiving(PacketEvent event);

    Plugin getPlugin();

    /** The packet types this listener is called for. */
    Set<PacketType> getTypes();

    ListenerPriority getPriority();
}
