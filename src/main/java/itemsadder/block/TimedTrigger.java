package itemsadder.block;

import org.bukkit.entity.Player;

/**
 * Same shape as TickTrigger; implemented by the threshold-based periodic triggers.
 */
public interface TimedTrigger {
   void onTick(ValueHudElement stat, Player player, int elapsedTicks);

   /**
    * Each player's copy of a HUD gets its own trigger, since triggers count ticks.
    */
   Object clone();
}
