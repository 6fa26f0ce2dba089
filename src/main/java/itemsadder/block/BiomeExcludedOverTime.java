/*
 * Over-time stat change that adds a fixed amount at each interval, as its parent does, but never
 * fires while the player stands in the configured biome.
 */
package itemsadder.block;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public class BiomeExcludedOverTime extends GenericOverTime {
   final NamespacedKey biome;

   public BiomeExcludedOverTime(NamespacedKey biome, int interval, float amount, int minLight, int maxLight) {
      super(interval, amount, minLight, maxLight);
      this.biome = biome;
   }

   @Override
   boolean canTrigger(ValueHudElement stat, Player player, int elapsedTicks) {
      // The parent check runs first, so the tick counter still advances and resets at each
      // interval inside the excluded biome, and that pulse is lost.
      if (!super.canTrigger(stat, player, elapsedTicks)) {
         return false;
      } else {
         return !player.getLocation().getBlock().getBiome().getKey().equals(this.biome);
      }
   }
}
