package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Replaces the blocks matching the first target in a box around the player (or the clicked
 * block) with the second target, charging the tool like a single replacement.
 */
public class MultipleBreakAction extends ItemAction {
    final BlockPlacement placement;
    public final int radiusX;
    public final int radiusY;
    public final int radiusZ;

    public MultipleBreakAction(BlockTarget from, BlockTarget to, int radiusX, int radiusY, int radiusZ, int decrementDurability, int decrementAmount, boolean noPhysics) {
        this.placement = new BlockPlacement(from, to, decrementDurability, decrementAmount, noPhysics);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.radiusZ = radiusZ;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack stack, Player player) {
        return this.replaceAround(player, stack, player.getLocation().getBlock());
    }

    @Override
    public ItemResult handle(Event event, Block block, CustomItem customItem, ItemStack stack, Player player) {
        return this.replaceAround(player, stack, block != null ? block : player.getLocation().getBlock());
    }

    private ItemResult replaceAround(Player player, ItemStack stack, Block center) {
        if (stack == null || ItemUtils.isDepleted(stack) || CustomItem.isBroken(stack)) {
            return ItemResult.failure();
        }
        boolean replaced = false;
        for (int x = -this.radiusX; x <= this.radiusX; x++) {
            for (int y = -this.radiusY; y <= this.radiusY; y++) {
                for (int z = -this.radiusZ; z <= this.radiusZ; z++) {
                    Block block = center.getRelative(x, y, z);
                    if (this.placement.firstTarget.matches(block) && LocationUtils.canBuild(block, player)) {
                        this.placement.replaceBlock(block);
                        replaced = true;
                    }
                }
            }
        }
        if (!replaced) return ItemResult.failure();
        if (this.placement.firstAmount > 0) CustomItem.damage(stack, this.placement.firstAmount, player);
        if (this.placement.secondAmount > 0) ItemUtils.decreaseUsages(stack, this.placement.secondAmount);
        return ItemResult.success();
    }
}
