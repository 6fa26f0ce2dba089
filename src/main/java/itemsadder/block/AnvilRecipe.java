/*
 * Anvil recipe that pairs two input stacks; it counts as craftable only once both stacks are set.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class AnvilRecipe extends CustomRecipe {
   public ItemStack firstItem;
   public ItemStack secondItem;

   public AnvilRecipe(ConfigFile recipeConfig, String configPath, String permission, ItemStack firstItem, ItemStack secondItem) {
      super(recipeConfig, configPath, permission, firstItem);
      this.firstItem = firstItem;
      this.secondItem = secondItem;
      this.resultCount = 2;
   }

   public ItemStack getFirstItem() {
      return this.firstItem;
   }

   public ItemStack getSecondItem() {
      return this.secondItem;
   }

   /**
    * isSimilar compares type and meta but ignores the amount, so a stack of any size of a matching
    * item passes.
    */
   public boolean isSimilarToSecond(ItemStack secondItem) {
      return this.secondItem.isSimilar(secondItem);
   }

   @Override
   public boolean isCraftable() {
      return this.firstItem != null && this.secondItem != null;
   }
}
