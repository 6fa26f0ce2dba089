/*
 * Replaces every block in a box around a target block that matches the from target and that the
 * player may build on, then charges the held item. Both handle overloads feed breakArea. When no
 * block is given, the block at the player's feet is the centre. The CustomBlockPlacement holds the
 * from and to targets, the box size and the costs.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BreakAreaAction extends ItemAction
{
    final CustomBlockPlacement placement;

    public BreakAreaAction(CustomBlockPlacement placement)
    {
        this.placement = placement;
    }

    public BreakAreaAction(BlockTarget from, BlockTarget to, int width, int height, int depth, int decrementDurability, int decrementAmount, boolean noPhysics)
    {
        // Each size is reduced by one and then raised to at least 1, so a width of 3 is stored as
        // 2, and widths of 1 and 0 are both stored as 1.
        this(new CustomBlockPlacement(
                from, to,
                new AreaSize(
                        Math.max(width - 1, 1),
                        Math.max(height - 1, 1),
                        Math.max(depth - 1, 1)
                ),
                decrementDurability, decrementAmount, noPhysics
        ));
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        return breakArea(player, stack, player.getLocation().getBlock());
    }

    @Override
    public ItemResult handle(final Event event, final Block block, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        return breakArea(player, stack, block);
    }

    private ItemResult breakArea(final Player player, final ItemStack stack, final Block block){
        if(block == null) {
            return ItemResult.failure();
        }

        if(stack == null || stack.getType() == Material.AIR || CustomItem.isUsageBlocked(stack) || CustomItem.isBroken(stack)) {
            return ItemResult.failure();
        }

        // Walks the area around the block in half-block steps
        boolean canBreakAny = false;
        // For a stored width of 2, dx takes the values -1, -0.5, 0, 0.5, 1 and 1.5. getBlock
        // floors each offset location, so several offsets can land on the same block.
        for(float dx = -(placement.size.width / 2f); dx < placement.size.width; dx+=0.5) {
            for(float dy = -(placement.size.height / 2f); dy < placement.size.height; dy+=0.5) {
                for(float dz = -(placement.size.depth / 2f); dz < placement.size.depth; dz+=0.5) {
                    Block targetBlock = block.getLocation().add(dx, dy, dz).getBlock();
                    if(placement.from.matches(targetBlock)) {
                        if(LocationUtils.canBuild(targetBlock, player)) {
                            canBreakAny = true;
                            placement.replaceBlock(targetBlock);
                        }
                    }
                }
            }
        }

        // Durability is charged only when at least one block was replaced, but the uses below are
        // consumed even when nothing matched.
        if(placement.decrementDurability > 0 && canBreakAny) {
            CustomItem.damage(stack, placement.decrementDurability, player);
        }
        if(placement.decrementAmount > 0) {
            CustomItem.consumeUses(stack, placement.decrementAmount);
        }

        return canBreakAny ? ItemResult.success() : ItemResult.failure();
    }
}
