/*
 * Wraps an ingredient both as a RecipeChoice and as an ItemStack: a Material matches any item of
 * that type, any other object is cast to ItemStack, converted by ItemUtils.toRecipeItem and
 * matched exactly.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;

public class RecipeIngredient {

   final RecipeChoice choice;
   final ItemStack itemStack;

   public RecipeIngredient(Object obj) {

      //
      //材质按材质匹配，物品按物品精确匹配
      //
      if (obj instanceof Material) {
         this.choice = new RecipeChoice.MaterialChoice((Material)obj);
         this.itemStack = new ItemStack((Material)obj);
      } else {
         ItemStack is = ItemUtils.toRecipeItem((ItemStack)obj);
         this.choice = new RecipeChoice.ExactChoice(is);
         this.itemStack = is;
      }

   }


   public RecipeChoice getChoice() {
      return this.choice;
   }


   public ItemStack getItemStack() {
      return this.itemStack;
   }

}
