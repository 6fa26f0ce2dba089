/*
 * Registers itself through EventRegistrar on construction and hands each player join to
 * FurnaceTracker.handlePlayerJoin; MONITOR priority runs it after handlers of every other
 * priority.
 */
package itemsadder.block;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class RecipeListener2 implements Listener {
   public RecipeListener2(Plugin plugin) {
      EventRegistrar.register(this, plugin);
   }

   @EventHandler(
      ignoreCancelled = true,
      priority = EventPriority.MONITOR
   )
   public void onPlayerJoin(PlayerJoinEvent e) {
      FurnaceTracker.handlePlayerJoin(e.getPlayer());
   }
}
