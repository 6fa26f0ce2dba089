package itemsadder.block;

import org.bukkit.entity.Player;

/**
 * Called periodically with the number of ticks elapsed since the previous call.
 */
public interface TickTrigger {
   void onTick(ValueHudElement stat, Player player, int elapsedTicks);

   /**
    * Each player's copy of a HUD gets its own trigger, since triggers count ticks.
    */
   Object clone();
}
