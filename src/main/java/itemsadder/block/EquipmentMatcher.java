/*
 * Abstract rule telling whether a given item stack matches; subclasses decide how.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public abstract class EquipmentMatcher {
    public abstract boolean matches(ItemStack item);
}
