/*
 * Spawns an experience orb holding a random amount between minExp and maxExp, gated by a percent
 * chance. The generic handler spawns it at the player's eyes; block-break and vehicle-action
 * events spawn it at the block, skipping blocks with zero hardness and the three chest types.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class DropExperienceAction extends ItemAction {
    /**
     * A roll of Math.random()*100, which lies in 0 up to but not including 100, fails when above
     * this, so 100 or more always passes and 0 passes only on a roll of exactly 0.
     */
    public final double chancePercent;
    public final int minExp;
    public final int maxExp;

    public DropExperienceAction(double chancePercent, int minExp, int maxExp) {
        this.chancePercent = chancePercent;
        this.minExp = minExp;
        this.maxExp = maxExp;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack usedItem, final Player player) {
        // Example: chancePercent 25 passes when the roll lands from 0 to 25, about a quarter of
        // the time.
        if (Math.random() * 100.0 > this.chancePercent) {
            return ItemResult.failure();
        }
        final ExperienceOrb orb = player.getWorld().spawn(player.getEyeLocation(), ExperienceOrb.class);
        orb.setExperience(PathUtils.randomBetween(this.minExp, this.maxExp));
        return ItemResult.success();
    }

    @Override
    public ItemResult handle(final BlockBreakEvent e, final CustomItem customItem, final ItemStack usedItem) {
        final Block block = e.getBlock();
        return this.dropExperienceAt(e.getPlayer(), block);
    }

    @Override
    public ItemResult handle(final VehicleActionEvent e, final CustomItem customItem, final ItemStack usedItem) {
        final Block block = e.getBlock();
        return this.dropExperienceAt(e.getPlayer(), block);
    }

    private ItemResult dropExperienceAt(final Player player, final Block block) {
        // Zero-hardness blocks break instantly and give no experience here.
        if (block.getType().getHardness() == 0.0f) {
            return ItemResult.failure();
        }
        if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.ENDER_CHEST) {
            return ItemResult.failure();
        }
        if (Math.random() * 100.0 > this.chancePercent) {
            return ItemResult.failure();
        }
        final ExperienceOrb orb = player.getWorld().spawn(block.getLocation(), ExperienceOrb.class);
        orb.setExperience(PathUtils.randomBetween(this.minExp, this.maxExp));
        return ItemResult.success();
    }
}
