/*
 * Matches an item stack only when the registry resolves it to a custom item whose namespaced ID
 * equals the stored one; null, air and unregistered items never match.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class ItemIdPredicate extends EquipmentMatcher {
    String namespacedId;
    public ItemIdPredicate(String namespacedId) {
        this.namespacedId = namespacedId;
    }

    @Override
    public boolean matches(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType().isAir())
            return false;
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        if (customItem == null)
            return false;
        return customItem.getNamespacedID().equals(namespacedId);
    }
}
