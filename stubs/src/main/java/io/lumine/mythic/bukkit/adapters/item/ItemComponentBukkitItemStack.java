// Stand-in for MythicMobs (io.lumine.mythic): a server item stack as a drop.
package io.lumine.mythic.bukkit.adapters.item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import org.bukkit.inventory.ItemStack;

public class ItemComponentBukkitItemStack extends BukkitItemStack {
    public ItemComponentBukkitItemStack(ItemStack item) {
        super(item);
    }
}
