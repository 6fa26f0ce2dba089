package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * multiple_break: breaking a block also breaks the blocks of a size x size area around it, depth
 * layers deep, facing the player (or flat when vertical is off and the player looks up or down).
 * Ores can be kept, and the broken blocks drop their items only when drop_all_blocks is on (with
 * silk touch when need_silk_touch is on).
 */
public class MultipleBreakAction extends ItemAction {
    public final int size;
    public final int depth;
    public final boolean vertical;
    public final boolean keepOres;
    public final boolean dropAllBlocks;
    public final boolean needSilkTouch;

    public MultipleBreakAction(int size, int depth, boolean vertical, boolean keepOres, boolean dropAllBlocks, boolean needSilkTouch) {
        this.size = size;
        this.depth = depth;
        this.vertical = vertical;
        this.keepOres = keepOres;
        this.dropAllBlocks = dropAllBlocks;
        this.needSilkTouch = needSilkTouch;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack stack, Player player) {
        return ItemResult.failure();
    }

    @Override
    public ItemResult handle(BlockBreakEvent event, CustomItem customItem, ItemStack stack) {
        return this.breakAround(event.getPlayer(), stack, event.getBlock());
    }

    private ItemResult breakAround(Player player, ItemStack stack, Block center) {
        if (stack == null || CustomItem.isUsageBlocked(stack)) return ItemResult.failure();
        float pitch = player.getLocation().getPitch();
        BlockFace facing = player.getFacing();
        boolean flat = !this.vertical && Math.abs(pitch) > 45;
        BlockFace away = flat ? (pitch > 0 ? BlockFace.DOWN : BlockFace.UP) : facing;
        int radius = Math.max(this.size, 1) / 2;
        boolean drop = this.dropAllBlocks && (!this.needSilkTouch || ItemUtils.hasSilkTouch(stack));
        int broken = 0;
        for (int d = 0; d <= Math.max(this.depth, 0); d++) {
            for (int a = -radius; a <= radius; a++) {
                for (int b = -radius; b <= radius; b++) {
                    Block block = offset(center, away, flat, a, b, d);
                    if (block.equals(center) || !this.canBreak(block, player)) continue;
                    if (drop) {
                        block.breakNaturally(stack);
                    } else {
                        block.setType(Material.AIR);
                    }
                    broken++;
                }
            }
        }
        if (broken == 0) return ItemResult.failure();
        CustomItem.damage(stack, broken, player);
        return ItemResult.success();
    }

    private static Block offset(Block center, BlockFace away, boolean flat, int a, int b, int d) {
        Block layer = center.getRelative(away.getModX() * d, away.getModY() * d, away.getModZ() * d);
        if (flat) return layer.getRelative(a, 0, b);
        if (away.getModX() != 0) return layer.getRelative(0, b, a);
        return layer.getRelative(a, b, 0);
    }

    private boolean canBreak(Block block, Player player) {
        Material type = block.getType();
        if (type.isAir() || block.isLiquid() || type.getHardness() < 0) return false;
        if (this.keepOres && type.name().endsWith("_ORE")) return false;
        return LocationUtils.canBreak(block, player);
    }
}
