/*
 * Shrinks the used item by the configured amount through ItemUtils.shrinkAndGetAmount and reports
 * success whatever that call returns.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class ItemDurabilityAction extends ItemAction {
    public final int amount;
    
    public ItemDurabilityAction(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        ItemUtils.shrinkAndGetAmount(usedItem, this.amount);
        return ItemResult.success();
    }

}
