package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Grows the used stack by amount, up to its maximum stack size.
 */
public class IncrementAmountAction extends ItemAction {
    public final int amount;

    public IncrementAmountAction(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        if (usedItem == null || usedItem.getAmount() >= usedItem.getMaxStackSize()) {
            return ItemResult.failure(usedItem);
        }
        usedItem.setAmount(Math.min(usedItem.getMaxStackSize(), usedItem.getAmount() + this.amount));
        return ItemResult.success();
    }
}
