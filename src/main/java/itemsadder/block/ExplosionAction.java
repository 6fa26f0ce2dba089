package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Makes an explosion at the player's target block, or at the player when nothing is targeted.
 */
public class ExplosionAction extends ItemAction {
    public final int power;
    public final boolean fire;
    public final boolean breakBlocks;

    public ExplosionAction(int power, boolean fire, boolean breakBlocks) {
        this.power = power;
        this.fire = fire;
        this.breakBlocks = breakBlocks;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        return this.explodeAt(player.getLocation(), player);
    }

    @Override
    public ItemResult handle(Event event, org.bukkit.block.Block block, CustomItem customItem, ItemStack usedItem, Player player) {
        return this.explodeAt(block != null ? block.getLocation() : player.getLocation(), player);
    }

    private ItemResult explodeAt(Location location, Player player) {
        boolean done = location.getWorld().createExplosion(location, this.power, this.fire, this.breakBlocks, player);
        return done ? ItemResult.success() : ItemResult.failure();
    }
}
