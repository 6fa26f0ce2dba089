package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Gives the player a copy of the configured stack.
 */
public class GiveItemAction extends ItemAction {
    public final ItemStack item;
    public final int amount;

    public GiveItemAction(ItemStack item, int amount) {
        this.item = item;
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        ItemUtils.giveItem(player, ItemUtils.copyWithAmount(this.item, this.amount));
        return ItemResult.success();
    }
}
