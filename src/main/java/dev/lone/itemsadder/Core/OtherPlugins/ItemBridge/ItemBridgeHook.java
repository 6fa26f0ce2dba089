/*
 * Static entry points that forward to ItemsAdderBridge to attach or detach its item bridge
 * listener.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ItemBridge;

import org.bukkit.plugin.Plugin;

public class ItemBridgeHook {
    public static void hook(Plugin plugin) {
        ItemsAdderBridge.setup(plugin);
    }

    public static void unhook() {
        ItemsAdderBridge.remove();
    }
}
