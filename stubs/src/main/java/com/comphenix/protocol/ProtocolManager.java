// Stand-in for the packet library (com.comphenix.protocol): keeps the packet listeners, records the packets
// sent to each player (nothing is delivered) and hands packets to the listeners as the real one does.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProtocolManager {
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UUID, List<PacketContainer>> sent = new ConcurrentHashMap<>();

    public void addPacketListener(PacketListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public void removePacketListeners(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    public void sendServerPacket(Player player, PacketContainer packet) {
        sendServerPacket(player, packet, true);
    }

    /** With filters the listeners see the packet first and may change or cancel it; then it is recorded. */
    public void sendServerPacket(Player player, PacketContainer packet, boolean filters) {
        PacketContainer out = packet;
        if (filters) {
            PacketEvent event = new PacketEvent(packet, player);
            for (PacketListener listener : listenersFor(packet.getType())) {
                listener.onPacketSending(event);
            }
            if (event.isCancelled()) {
                return;
            }
            out = event.getPacket();
        }
        sent.computeIfAbsent(player.getUniqueId(), id -> new CopyOnWriteArrayList<>()).add(out);
    }

    public void receiveClientPacket(Player player, PacketContainer packet) {
        receiveClientPacket(player, packet, true);
    }

    /** A packet coming from the player: the listeners' onPacketReceiving sees it (the launcher calls this). */
    public boolean receiveClientPacket(Player player, PacketContainer packet, boolean filters) {
        PacketEvent event = new PacketEvent(packet, player);
        if (filters) {
            for (PacketListener listener : listenersFor(packet.getType())) {
                listener.onPacketReceiving(event);
            }
        }
        return !event.isCancelled();
    }

    /** The packets recorded for a player, oldest first (the launcher prints them). */
    public List<PacketContainer> getSentPackets(Player player) {
        return new ArrayList<>(sent.getOrDefault(player.getUniqueId(), List.of()));
    }

    private List<PacketListener> listenersFor(PacketType type) {
        List<PacketListener> result = new ArrayList<>();
        for (PacketListener listener : listeners) {
            if (listener.getTypes().contains(type)) {
                result.add(listener);
            }
        }
        result.sort(Comparator.comparing(PacketListener::getPriority));
        return result;
    }

    /**
     * A game packet on its way to the player (the connection calls this): the listeners of its type see it as
     * {@link PacketContainer#fromPacket}; false when one cancelled it. Field changes are not written back.
     */
    public boolean sendGamePacket(Player player, Object packet) {
        PacketType type = PacketType.fromClass(packet.getClass());
        if (type == null) {
            return true;
        }
        PacketEvent event = new PacketEvent(PacketContainer.fromPacket(packet), player);
        for (PacketListener listener : listenersFor(type)) {
            listener.onPacketSending(event);
        }
        return !event.isCancelled();
    }
}
