// Stand-in for ItemBridge (com.jojodmo.itembridge): a bridge under some prefixes, and the lookup of
// "prefix:key" that other plug-ins use.
package com.jojodmo.itembridge;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemBridge {
    private static final Map<String, ItemBridge> BY_PREFIX = new ConcurrentHashMap<>();

    private final Plugin plugin;
    private final List<ItemBridgeListener> listeners = new CopyOnWriteArrayList<>();

    public ItemBridge(Plugin plugin, String... prefixes) {
        this.plugin = plugin;
        for (String prefix : prefixes) {
            BY_PREFIX.put(prefix.toLowerCase(), this);
        }
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void registerListener(ItemBridgeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ItemBridgeListener listener) {
        listeners.remove(listener);
    }

    public static ItemStack getItemStack(String key) {
        String[] parts = key.split(":", 2);
        ItemBridge bridge = parts.length == 2 ? BY_PREFIX.get(parts[0].toLowerCase()) : null;
        if (bridge == null) {
            return null;
        }
        for (ItemBridgeListener listener : bridge.listeners) {
            ItemStack item = listener.fetchItemStack(parts[1]);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
