/*
 * Event hooks that a stat can carry. Both default to no-ops, so an implementation overrides only
 * the events it reacts to. StatTriggerManager calls them for every handler in each stat's
 * getUpdateHandlers.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public interface StatEventListener {
   default void onFoodLevelChange(ValueHudElement stat, Player player, FoodLevelChangeEvent event) {
   }

   default void onPlayerRespawn(ValueHudElement stat, Player player, PlayerRespawnEvent event) {
   }
}
