package itemsadder.block;

import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Plays a world effect at the player's location.
 */
public class PlayEffectAction extends ItemAction {
    public final Effect effect;

    public PlayEffectAction(Effect effect) {
        this.effect = effect;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        player.getWorld().playEffect(player.getLocation(), this.effect, 0);
        return ItemResult.success();
    }
}
