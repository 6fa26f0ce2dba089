/*
 * Holds an item stack, a remainder stack that may be null, and an integer fuel value, all set once
 * in the constructor.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class VehicleFuelItem {
   public final ItemStack itemStack;
   public final ItemStack remainder;
   public final int fuel;

   public VehicleFuelItem(ItemStack itemStack, @Nullable ItemStack remainder, int fuel) {
      this.itemStack = itemStack;
      this.remainder = remainder;
      this.fuel = fuel;
   }
}
