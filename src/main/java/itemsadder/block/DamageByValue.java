/*
 * Timed trigger that damages a player who is not in creative mode by a fixed amount once per
 * interval. It acts only when the player's stored stat value meets the configured comparison
 * against the threshold. The tick count is per instance, so each player's HUD needs its own
 * instance. copy and clone make a field-by-field copy that also carries the current tick count.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

public class DamageByValue implements TimedTrigger, Cloneable {
   public final int interval;
   public final float damage;
   public final float threshold;

   public DamageByValue(int interval, float damage, float threshold, Comparison comparison) {
      this.interval = interval;
      this.damage = damage;
      this.threshold = threshold;
      this.comparison = comparison;
   }

   /**
    * Checked as value against threshold; e.g. LESS with threshold 2 fires at 1.5 but not at 2.
    */
   final Comparison comparison;

   /**
    * Ticks counted since the last check; reset to 0 at every interval whether or not the
    * comparison passes.
    */
   protected int ticks = 0;

   public DamageByValue copy() {
      try {
         return (DamageByValue) super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onTick(ValueHudElement stat, Player player, int elapsedTicks) {
      // Creative players take no damage and do not advance the counter.
      if (player.getGameMode() != GameMode.CREATIVE) {
         this.ticks += elapsedTicks;
         if (this.ticks >= this.interval) {
            this.ticks = 0;
            // The value comes from packServer, with the stat's minimum as the default, rather than
            // from the HUD element's own current value.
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
            // The event carries cause STARVATION and is set as the player's last damage cause
            // before the damage is applied.
            EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.STARVATION, (double)this.damage);
            player.setLastDamageCause(event);
            if (!event.isCancelled()) {
               player.damage((double) this.damage);
            }

            if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
               PluginLogger.log("DamagePlayerByValue " + this.damage);
            }
         }

      }
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
