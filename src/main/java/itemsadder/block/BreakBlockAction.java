/*
 * Replaces one block that matches the from target with the to target, for item use, block use and
 * vehicle events. The item and block paths go through tryBreak, which checks the item and build
 * permission, cancels the event and charges durability and uses. The vehicle path skips the item
 * checks and costs and delays the replacement.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BreakBlockAction extends ItemAction
{
    final BlockPlacement placement;

    public BreakBlockAction(BlockPlacement placement)
    {
        this.placement = placement;
    }

    public BreakBlockAction(BlockTarget from, BlockTarget to, int decrementDurability, int decrementAmount, boolean noPhysics)
    {
        this(new BlockPlacement(
                from,
                to,
                decrementDurability,
                decrementAmount,
                noPhysics
        ));
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        // Without a block argument, the block at the player's feet is the one tested.
        Block block = player.getLocation().getBlock();
        return tryBreak(event, player, customItem, stack, block);
    }

    @Override
    public ItemResult handle(final Event event, final Block block, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        return tryBreak(event, player, customItem, stack, block);
    }

    @Override
    public ItemResult handle(final VehicleActionEvent event, final CustomItem customItem, final ItemStack stack)
    {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        if(block == null) {
            return ItemResult.failure();
        }

        // Only blocks that match the from target are replaced; everything else fails.
        if(placement.from.matches(block)) {
            if(!LocationUtils.canBuild(block, player)) {
                return ItemResult.failure();
            }

            ((Cancellable) event).setCancelled(true);
            // The event is cancelled now, and the block is replaced later through the scheduler
            // with a delay of 5, so the replacement happens outside this event's handling.
            SchedulerUtils.runSyncLater(() -> placement.replaceBlock(block), 5);
            return ItemResult.success();
        }
        else {
            return ItemResult.failure();
        }
    }

    private ItemResult tryBreak(Event event, final Player player, final CustomItem customItem, final ItemStack stack, final Block block) {
        if(block == null) {
            return ItemResult.failure();
        }

        // An empty, usage-blocked or broken item fails before any world check runs.
        if(stack == null || stack.getType() == Material.AIR || CustomItem.isUsageBlocked(stack) || CustomItem.isBroken(stack)) {
            return ItemResult.failure();
        }

        if(!LocationUtils.canBuild(block, player)) {
            return ItemResult.failure();
        }

        if (this.placement.from.matches(block)) {
            if(!LocationUtils.canBuild(block, player)) {
                return ItemResult.failure();
            }

            // Only cancellable events are cancelled; other events carry on alongside the
            // replacement.
            if(event instanceof Cancellable) {
                ((Cancellable) event).setCancelled(true);
            }

            this.placement.replaceBlock(block);

            // Costs are charged only after a successful replacement, so a block that does not
            // match costs nothing.
            if (this.placement.decrementDurability > 0) {
                CustomItem.damage(stack, this.placement.decrementDurability, player);
            }
            if (this.placement.decrementAmount > 0) {
                CustomItem.consumeUses(stack, this.placement.decrementAmount);
            }

            return ItemResult.success();
        }
        else {
            return ItemResult.failure();
        }
    }
}
