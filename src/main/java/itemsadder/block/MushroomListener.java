/*
 * Takes over the breaking of the three vanilla mushroom-block materials and the growth of huge
 * mushrooms. It also clears a piston head when a piston is broken next to a block that the
 * custom-block listener reports as a qualifying neighbour. Both handlers run at MONITOR and skip
 * cancelled events, and the break handler also skips breaks that the registrar marks as custom.
 */
package itemsadder.block;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class MushroomListener implements ManagedListener {

    @Override
    public void register(Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    protected void onBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event)) return;

        // A mushroom-block break is redone by hand. Drops are rolled for the held tool while the
        // block still exists, because getDrops on air would yield nothing. Then the event is
        // cancelled and the block is set to air through the block changer. Only survival players
        // get drops, but every mode except creative takes one point of tool damage.
        if (isMushroomBlock(event.getBlock().getType())) {
            ItemStack itemInMainHand = event.getPlayer().getItemInHand();
            if (event.getPlayer().getGameMode() == GameMode.SURVIVAL) {
                for (ItemStack drop : event.getBlock().getDrops(itemInMainHand)) {
                    BlockUtil.dropItem(event.getBlock().getLocation(), drop);
                }
            }
            event.setCancelled(true);
            BlockManager.getBlockChanger().setBlockMaterialNotify(event.getBlock(), Material.AIR, true);
            if (event.getPlayer().getGameMode() != GameMode.CREATIVE && ItemUtils.isDamageable(itemInMainHand))
                ItemUtils.applyDamage(itemInMainHand, 1, true, true);
        } else if (event.getBlock().getType() == Material.PISTON
                && ItemRegistry.getInstance().customBlockListener.hasNeighborOfType(event.getBlock())) {
            // Only the first piston head found among the nearby blocks is cleared, without
            // physics; in creative the piston itself is also removed and the break event
            // cancelled.
            for (Block relative : BlockUtil.getNearbyBlocks(event.getBlock(), false, true)) {
                if (relative.getType() == Material.PISTON_HEAD) {
                    if (event.getPlayer().getGameMode() == GameMode.CREATIVE) {
                        event.setCancelled(true);
                        event.getBlock().setType(Material.AIR, false);
                    }
                    relative.setType(Material.AIR, false);
                    break;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    protected void onStructureGrow(final StructureGrowEvent event) {
        // Enum compareTo returns 0 only for the same constant, so every species other than the two
        // mushroom types is left to vanilla growth.
        if (event.getSpecies().compareTo(TreeType.BROWN_MUSHROOM) != 0 && event.getSpecies().compareTo(TreeType.RED_MUSHROOM) != 0) {
            return;
        }
        // Vanilla growth is cancelled and replayed block by block. Each non-ignored state's
        // material is written at its location, then the custom-block listener's breakBlock runs on
        // that position whether or not it was written.
        event.setCancelled(true);
        for (BlockState block : event.getBlocks()) {
            if (!MaterialUtils.isIgnored(block.getType())) {
                block.getLocation().getBlock().setType(block.getType());
            }
            ItemRegistry.getInstance().customBlockListener.breakBlock(block.getBlock(), true, true, true);
        }
    }

    public static boolean isMushroomBlock(Material material) {
        return material == Material.BROWN_MUSHROOM_BLOCK ||
                material == Material.RED_MUSHROOM_BLOCK ||
                material == Material.MUSHROOM_STEM;
    }
}
