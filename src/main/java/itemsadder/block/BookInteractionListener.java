/*
 * Hooks custom items into book use. Handlers registered with the registry's item event listener
 * route reading and editing events to methods that run the item's BOOK_READ or BOOK_WRITE actions.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class BookInteractionListener implements ManagedListener {
    public BookInteractionListener(ItemRegistry registry) {
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class, (event, item, stack) -> {
            this.onReadBook((PlayerInteractEvent) event, item, stack);
        }));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerEditBookEvent.class, (event, item, stack) -> {
            this.onWriteBook((PlayerEditBookEvent) event, item, stack);
        }));
    }

    @Cooldown
    void onReadBook(PlayerInteractEvent event, CustomItem item, ItemStack itemStack) {
        if (event.getItem() == null) {
            return;
        }
        // Interactions with any other item type are ignored, so only writable and written books
        // trigger read actions.
        if (event.getItem().getType() != Material.WRITTEN_BOOK && event.getItem().getType() != Material.WRITABLE_BOOK) {
            return;
        }

        item.runAction(event.getPlayer(), EquipState.BOOK_READ, (ResultCallback) action -> ((ItemAction) action).handle(event, item, itemStack));
    }

    @Cooldown
    void onWriteBook(PlayerEditBookEvent event, CustomItem item, ItemStack mainItemStack) {
        if (!item.config.hasActions(EquipState.BOOK_WRITE)) {
            return;
        }

        // The actions run later, with a delay of 2, rather than inside the event. The item's
        // namespace and id are written onto the stack again before they run.
        SchedulerUtils.runSyncLater(() -> {
            CustomItem.applyId(mainItemStack, item.getNamespace(), item.getId());
            item.runAction(event.getPlayer(), EquipState.BOOK_WRITE, (ResultCallback) action -> ((ItemAction) action).handle(event, item, mainItemStack));
        }, 2);
    }
}
