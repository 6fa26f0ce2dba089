// Stand-in for Skript (ch.njol.skript): an item type in a script.
package ch.njol.skript.aliases;

import org.bukkit.inventory.ItemStack;

public class ItemType {
    private final ItemStack item;

    public ItemType(ItemStack item) {
        this.item = item;
    }

    public ItemStack getRandom() {
        return item.clone();
    }

    @Override
    public String toString() {
        return String.valueOf(item);
    }
}
