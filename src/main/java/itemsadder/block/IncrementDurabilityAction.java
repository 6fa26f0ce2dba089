package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Gives durability back to the used item; fails when nothing changed (already full).
 */
public class IncrementDurabilityAction extends ItemAction {
    public final int amount;

    public IncrementDurabilityAction(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        int before = CustomItem.hasDurability(usedItem) ? CustomItem.getDurability(usedItem) : ItemUtils.getRemainingDurability(usedItem);
        CustomItem.applyAmount(usedItem, this.amount, player, true, false);
        int after = CustomItem.hasDurability(usedItem) ? CustomItem.getDurability(usedItem) : ItemUtils.getRemainingDurability(usedItem);
        return after == before ? ItemResult.failure(usedItem) : ItemResult.success();
    }
}
