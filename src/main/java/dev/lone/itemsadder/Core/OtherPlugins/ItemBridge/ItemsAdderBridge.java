/*
 * Exposes ItemsAdder items to the ItemBridge plugin under the "ia" key, answering each item
 * request by id from ItemRegistry. setup creates the bridge and the single listener and registers
 * it; remove detaches that same listener and does nothing if setup never ran.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ItemBridge;

import com.jojodmo.itembridge.ItemBridge;
import com.jojodmo.itembridge.ItemBridgeListener;

import itemsadder.block.ItemRegistry;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemsAdderBridge implements ItemBridgeListener {
    private static ItemBridge bridge;
    private static ItemsAdderBridge instance;

    public static void setup(Plugin plugin) {
        bridge = new ItemBridge(plugin, new String[]{"ia"});
        instance = new ItemsAdderBridge();
        bridge.registerListener(instance);
    }

    public static void remove() {
        if (instance != null)
            bridge.removeListener(instance);
    }

    @Override
    public ItemStack fetchItemStack(String s) {
        return ItemRegistry.getInstance().getItemStack(s);
    }
}
