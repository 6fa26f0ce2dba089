package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Internal event for the item actions: a player targets an entity.
 */
public class PlayerTargetEvent extends PlayerEntityEvent {
    public PlayerTargetEvent(Player player, Entity target) {
        super(player, target);
    }
}
