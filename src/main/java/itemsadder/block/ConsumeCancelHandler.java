/*
 * Cancels the triggering event as an item action. The generic handler cancels any cancellable
 * event, while the interact handler cancels only clicks on a block and carries the used item back
 * in its result.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ConsumeCancelHandler extends ItemAction {

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack item, Player player) {
        if(event instanceof Cancellable) {
            ((Cancellable)event).setCancelled(true);
            return ItemResult.success();
        }

        return ItemResult.failure();
    }

    @Override
    public ItemResult handle(PlayerInteractEvent e, CustomItem customItem, ItemStack usedItem) {
        // Air clicks have no clicked block, so they fail and the event is left uncancelled.
        if(e.getClickedBlock() != null) {
            e.setCancelled(true);
            return ItemResult.success(usedItem);
        }
        return ItemResult.failure(usedItem);
    }


}
