/*
 * Turns the held item into another custom item by rewriting its id, or moves a targeted furniture
 * entity over to the other item. The interact overload tries furniture first and otherwise falls
 * back to the id swap in the generic overload.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ItemSwapAction extends ItemAction
{
    public final CustomItem toItem;
    public final boolean restorable;

    public ItemSwapAction(CustomItem toItem, boolean restorable)
    {
        this.toItem = toItem;
        this.restorable = restorable;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        if(stack == null || stack.getType() == Material.AIR) {
            return ItemResult.failure(stack);
        }

        // If the stack already carries toItem's id, a restorable action turns it back into
        // customItem; otherwise the action fails and the stack is left unchanged.
        if(CustomItem.getIdOf(stack) == toItem.getId()) {
            if(restorable) {
                CustomItem.setId(stack, customItem.getId());
                return ItemResult.success(stack);
            }
            else {
                return ItemResult.failure(stack);
            }
        }
        else {
            // Any other id is replaced by toItem's, so a restorable action switches between the
            // two items on each use.
            CustomItem.setId(stack, toItem.getId());
            return ItemResult.success(stack);
        }
    }

    @Override
    public ItemResult handle(final PlayerInteractEvent event, final CustomItem customItem, final ItemStack stack)
    {
        Entity furniture = FurnitureItem.getTargetedEntity(event.getPlayer());
        if(furniture == null) {
            // When no furniture is targeted, the event's player drives the plain id swap.
            return handle(event, customItem, stack, event.getPlayer());
        }
        else {
            return FurnitureEntity.transferFurniture(toItem, customItem, furniture) ? ItemResult.success() : ItemResult.failure();
        }
    }
}
