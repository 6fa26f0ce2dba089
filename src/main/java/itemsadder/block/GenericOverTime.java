/*
 * Periodic stat change: every interval ticks it adds amount to the stat, where a negative amount
 * lowers it, clamps the result and asks entityManager to redraw. onTick calls canTrigger, which
 * owns the tick counter and the creative, world and sky-light gates, and then calls applyEffect.
 * Subclasses such as BiomeExcludedOverTime extend canTrigger and call it first, so they keep the
 * counter logic. Ticks are per instance, so each player needs a separate copy.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class GenericOverTime implements TickTrigger, Cloneable {
   public final int interval;
   public final float amount;
   public final int minLight;
   public final int maxLight;

   public GenericOverTime(int interval, float amount, int minLight, int maxLight) {
      this.interval = interval;
      this.amount = amount;
      this.minLight = minLight;
      this.maxLight = maxLight;
   }

   /**
    * Accumulated elapsed ticks; e.g. with interval 60 and 20 ticks per call, it fires on every
    * third call and returns to 0.
    */
   protected int ticks = 0;

   public GenericOverTime copy() {
      try {
         return (GenericOverTime)super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onTick(ValueHudElement stat, Player player, int elapsedTicks) {
      if (this.canTrigger(stat, player, elapsedTicks)) {
         this.applyEffect(stat, player, elapsedTicks);
      }
   }

   boolean canTrigger(ValueHudElement stat, Player player, int elapsedTicks) {
      // Creative players and worlds the stat does not apply to return before the counter moves, so
      // time spent there does not count toward the interval.
      if (player.getGameMode() == GameMode.CREATIVE) {
         return false;
      } else if (!stat.appliesToWorld(player.getWorld())) {
         return false;
      } else {
         this.ticks += elapsedTicks;
         if (this.ticks < this.interval) {
            return false;
         } else {
            // The reset happens before the light check, so a pulse blocked by light waits a full
            // new interval.
            this.ticks = 0;
            // A light range of -1 means no sky light restriction
            return this.minLight != -1 && this.maxLight != -1 ? player.getLocation().getBlock().getLightFromSky() >= this.minLight && player.getLocation().getBlock().getLightFromSky() <= this.maxLight : true;
         }
      }
   }

   void applyEffect(ValueHudElement stat, Player player, int elapsedTicks) {
      // clampAndSetValue keeps the sum within the stat's bounds.
      stat.clampAndSetValue(stat.getCurrentValue() + this.amount);
      ItemRegistry.getInstance().entityManager.updateStats(player);
      if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
         PluginLogger.log("GenericOverTime " + this.amount);
      }

   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
