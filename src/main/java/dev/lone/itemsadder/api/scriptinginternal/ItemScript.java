/*
 * Base type whose handleEvent receives the plugin, event, player, the CustomStack and its
 * ItemStack, and does nothing unless a subclass overrides it.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemScript {

    public ItemScript() {
    }

    public void handleEvent(Plugin plugin, Event event, Player player, CustomStack $customStack, ItemStack $itemStack) {
        // does nothing by default
    }
}
