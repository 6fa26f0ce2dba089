/*
 * Lowers a stat in proportion to the food bars lost by a player who is not in creative mode, then
 * pushes a HUD update. Bukkit fires the food event before the level changes, so
 * player.getFoodLevel() holds the old level and event.getFoodLevel() the new one.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class DecrementOnFoodLevel implements StatEventListener, Cloneable {
   public final float amount;

   public DecrementOnFoodLevel(float amount) {
      this.amount = amount;
   }

   public DecrementOnFoodLevel copy() {
      try {
         return (DecrementOnFoodLevel)super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onFoodLevelChange(ValueHudElement stat, Player player, FoodLevelChangeEvent event) {
      if (player.getGameMode() != GameMode.CREATIVE) {
         // Gains and unchanged levels leave the stat alone.
         if (event.getFoodLevel() >= player.getFoodLevel()) {
            return;
         }

         // Example: food dropping from 18 to 15 gives 3 bars; with amount 1.5 and a value of 10,
         // the stat becomes 5.5.
         int deltaFoodBars = player.getFoodLevel() - event.getFoodLevel();
         float val = stat.getCurrentValue();
         // A drop that would pass the minimum sets the minimum only while the value is still above
         // 0; e.g. value 2, amount 1 and 3 bars gives -1, so a minimum of 0 is set.
         if (val - this.amount * (float)deltaFoodBars < stat.getMinValue()) {
            if (val > 0.0F) {
               stat.clampAndSetValue(stat.getMinValue());
               if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
                  PluginLogger.log("DecrementBasedOnFoodLevel " + this.amount);
               }
            }
         } else {
            stat.clampAndSetValue(val - this.amount * (float)deltaFoodBars);
            if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
               PluginLogger.log("DecrementBasedOnFoodLevel " + this.amount * (float)deltaFoodBars);
            }
         }

         // Runs even when no value changed.
         ItemRegistry.getInstance().entityManager.updateStats(player);
      }
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
