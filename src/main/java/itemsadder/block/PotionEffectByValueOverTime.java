/*
 * Timed trigger that applies a configured potion effect action to a player who is not in creative
 * mode, once per interval. It acts only when the stored stat value meets the comparison against
 * the threshold. It follows DamageByValue step by step: a per-instance tick counter that resets at
 * each interval, a value read from packServer with the stat minimum as the default, and a switch
 * that returns early when the comparison fails. copy and clone give each player a field-by-field
 * copy.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class PotionEffectByValueOverTime implements TimedTrigger, Cloneable {
   public final int interval;
   public final PotionEffectAction effect;
   public final float threshold;

   public PotionEffectByValueOverTime(int interval, float threshold, PotionEffectAction effect, Comparison comparison) {
      this.interval = interval;
      this.threshold = threshold;
      this.effect = effect;
      this.comparison = comparison;
   }

   final Comparison comparison;

   /**
    * Reset to 0 at every interval check, so after a failed comparison the next attempt comes a
    * full interval later.
    */
   protected int ticks = 0;

   public PotionEffectByValueOverTime copy() {
      try {
         return (PotionEffectByValueOverTime)super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onTick(ValueHudElement stat, Player player, int elapsedTicks) {
      if (player.getGameMode() != GameMode.CREATIVE) {
         this.ticks += elapsedTicks;
         if (this.ticks >= this.interval) {
            this.ticks = 0;
            // Example: MORE_EQUAL with threshold 5 passes for a stored value of 5 and fails for
            // 4.9.
            float value = ItemRegistry.getInstance().packServer.getValue(player, stat.getStatName(), stat.getMinValue());
            switch (comparison) {
               case EQUAL:
                  if (value != threshold) {
                     return;
                  }
                  break;
               case LESS:
                  if (!(value < threshold)) {
                     return;
                  }
                  break;
               case MORE:
                  if (!(value > threshold)) {
                     return;
                  }
                  break;
               case LESS_EQUAL:
                  if (!(value <= threshold)) {
                     return;
                  }
                  break;
               case MORE_EQUAL:
                  if (!(value >= threshold)) {
                     return;
                  }
                  break;
            }

            // handle receives only the player; its other three arguments are null.
            this.effect.handle(null, null, null, player);
            if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
               PluginLogger.log("PotionEffectPlayerByValueOverTime " + this.effect.effect.getName());
            }
         }

      }
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
