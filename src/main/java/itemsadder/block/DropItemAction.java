/*
 * Drops a clone of the configured item stack with a random amount between minAmount and maxAmount,
 * gated by a percent chance. The generic handler drops at the player's eyes; block-break, entity
 * and vehicle events drop at a block, skipping the three chest types, and only block break also
 * skips zero-hardness blocks. Each clone passes through MmoItemsHook.injectMmoItem before
 * LocationFormatter.dropStack places it.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.mmoitems.MmoItemsHook;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class DropItemAction extends ItemAction {
    public final ItemStack item;
    public final double chancePercent;
    public final int minAmount;
    public final int maxAmount;

    public DropItemAction(ItemStack item, double chancePercent, int minAmount, int maxAmount) {
        this.item = item;
        this.chancePercent = chancePercent;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack usedItem, final Player player) {
        return this.dropAt(player.getEyeLocation());
    }

    @Override
    public ItemResult handle(final BlockBreakEvent e, final CustomItem customItem, final ItemStack usedItem) {
        final Block block = e.getBlock();
        return this.dropFromBlock(block, true);
    }

    @Override
    public ItemResult handle(final PlayerEntityEvent e, final CustomItem customItem, final ItemStack usedItem) {
        // The block the entity stands in gives the drop location.
        final Block block = e.entity.getLocation().getBlock();
        return this.dropFromBlock(block, false);
    }

    @Override
    public ItemResult handle(final VehicleActionEvent e, final CustomItem customItem, final ItemStack usedItem) {
        final Block block = e.getBlock();
        return this.dropFromBlock(block, false);
    }

    private ItemResult dropFromBlock(final Block block, final boolean checkHardness) {
        if (checkHardness && block.getType().getHardness() == 0.0f) {
            return ItemResult.failure();
        }
        if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.ENDER_CHEST) {
            return ItemResult.failure();
        }
        return this.dropAt(block.getLocation());
    }

    private ItemResult dropAt(final Location location) {
        // Exactly 100 skips the roll; otherwise a roll of Math.random()*100 above chancePercent
        // fails, so 30 passes about 30 percent of the time.
        if (this.chancePercent != 100.0 && Math.random() * 100.0 > this.chancePercent) {
            return ItemResult.failure();
        }
        // Cloning keeps the configured template unchanged; the hook and the amount change only the
        // copy.
        final ItemStack dropStack = this.item.clone();
        MmoItemsHook.injectMmoItem(dropStack);
        dropStack.setAmount(PathUtils.randomBetween(this.minAmount, this.maxAmount));
        LocationFormatter.dropStack(location, dropStack);
        return ItemResult.success();
    }
}
