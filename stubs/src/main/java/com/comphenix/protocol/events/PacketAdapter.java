// Stand-in for the packet library (com.comphenix.protocol): the usual base of packet listeners.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.injector.GamePhase;
import org.bukkit.plugin.Plugin;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PacketAdapter implements PacketListener {
    protected Plugin plugin;
    protected ListenerPriority priority;
    protected Set<PacketType> types;

    public PacketAdapter(AdapterParameteters params) {
        this(params.plugin, params.priority, params.types);
    }

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this(plugin, ListenerPriority.NORMAL, types);
    }

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this(plugin, priority, Arrays.asList(types));
    }

    public PacketAdapter(Plugin plugin, ListenerPriority priority, Iterable<? extends PacketType> types) {
        this.plugin = plugin;
        this.priority = priority == null ? ListenerPriority.NORMAL : priority;
        this.types = new LinkedHashSet<>();
        for (PacketType type : types) {
            this.types.add(type);
        }
    }

    public static AdapterParameteters params() {
        return new AdapterParameteters();
    }

    @Override
    public void onPacketSending(PacketEvent event) {
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public Set<PacketType> getTypes() {
        return types;
    }

    @Override
    public ListenerPriority getPriority() {
        return priority;
    }

    public static class AdapterParameteters {
        private Plugin plugin;
        private ListenerPriority priority = ListenerPriority.NORMAL;
        private PacketType[] types = new PacketType[0];

        public AdapterParameteters plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public AdapterParameteters listenerPriority(ListenerPriority priority) {
            this.priority = priority;
            return this;
        }

        public AdapterParameteters types(PacketType... types) {
            this.types = types;
            return this;
        }

        public AdapterParameteters gamePhase(GamePhase gamePhase) {
            return this;
        }

        public AdapterParameteters serverSide() {
            return this;
        }

        public AdapterParameteters optionAsync() {
            return this;
        }
    }
}
