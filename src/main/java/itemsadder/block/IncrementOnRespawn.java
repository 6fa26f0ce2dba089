/*
 * Adds a fixed amount to a stat when the player respawns, capped at the stat's maximum, and pushes
 * a HUD update. Unlike the food listeners, it applies in every game mode.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;

public class IncrementOnRespawn implements StatEventListener, Cloneable {
   public final float amount;

   public IncrementOnRespawn(float amount) {
      this.amount = amount;
   }

   public IncrementOnRespawn copy() {
      try {
         return (IncrementOnRespawn)super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onPlayerRespawn(ValueHudElement stat, Player player, PlayerRespawnEvent event) {
      float newValue = stat.getCurrentValue() + this.amount;
      if (newValue > stat.getMaxValue()) {
         newValue = stat.getMaxValue();
      }

      stat.clampAndSetValue(newValue);
      if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
         // Logs the resulting value, not the amount added.
         PluginLogger.log("IncrementOnPlayerRespawn " + newValue);
      }

      ItemRegistry.getInstance().entityManager.updateStats(player);
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
