// Stand-in for ItemBridge (com.jojodmo.itembridge): gives items for the keys of one prefix.
package com.jojodmo.itembridge;

import org.bukkit.inventory.ItemStack;

public interface ItemBridgeListener {
    ItemStack fetchItemStack(String key);
}
