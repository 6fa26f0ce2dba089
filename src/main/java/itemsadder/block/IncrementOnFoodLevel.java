/*
 * Raises a stat in proportion to the food bars gained by a player who is not in creative mode,
 * then pushes a HUD update; drops and unchanged levels do nothing. The event holds the new food
 * level and the player still holds the old one.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class IncrementOnFoodLevel implements StatEventListener, Cloneable {
   public final float amount;

   public IncrementOnFoodLevel(float amount) {
      this.amount = amount;
   }

   public IncrementOnFoodLevel copy() {
      try {
         return (IncrementOnFoodLevel)super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onFoodLevelChange(ValueHudElement stat, Player player, FoodLevelChangeEvent event) {
      if (player.getGameMode() != GameMode.CREATIVE) {
         if (player.getFoodLevel() >= event.getFoodLevel()) {
            return;
         }

         // Example: food rising from 14 to 17 is 3 bars; with value 8 and amount 2 the result is
         // 14, which is capped at a maximum of 10 before clampAndSetValue.
         int deltaFoodBars = event.getFoodLevel() - player.getFoodLevel();
         float newValue = stat.getCurrentValue() + this.amount * (float)deltaFoodBars;
         if (newValue > stat.getMaxValue()) {
            newValue = stat.getMaxValue();
         }

         stat.clampAndSetValue(newValue);
         if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
            PluginLogger.log("IncrementBasedOnFoodLevel " + this.amount * (float)deltaFoodBars);
         }

         ItemRegistry.getInstance().entityManager.updateStats(player);
      }
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
