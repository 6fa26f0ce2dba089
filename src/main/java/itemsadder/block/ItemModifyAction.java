/*
 * Applies the configured amount to the used item through CustomItem.applyAmount, passing only if
 * the remaining durability changed; an unchanged value fails and hands the item back in the
 * result.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class ItemModifyAction extends ItemAction {
    public int amount = 1;

    public ItemModifyAction(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        int durabilityBefore = ItemUtils.getRemainingDurability(usedItem);
        CustomItem.applyAmount(usedItem, this.amount, player, false, true);
        if (ItemUtils.getRemainingDurability(usedItem) == durabilityBefore) {
            return ItemResult.failure(usedItem);
        }
        return ItemResult.success();
    }

}
