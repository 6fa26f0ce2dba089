package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Adds food and saturation to the player, capped as vanilla caps them (20, and the food level).
 */
public class FeedAction extends ItemAction {
    public final int amount;
    public final float saturation;

    public FeedAction(int amount, float saturation) {
        this.amount = amount;
        this.saturation = saturation;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        int food = Math.min(20, player.getFoodLevel() + this.amount);
        player.setFoodLevel(food);
        player.setSaturation(Math.min(food, player.getSaturation() + this.saturation));
        return ItemResult.success();
    }
}
