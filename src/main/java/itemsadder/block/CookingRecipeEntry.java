/*
 * Holds one cooking recipe's ingredient, experience, cook time and target furnace block type, and
 * answers the ingredient and furnace matching that CookingRecipeManager uses. The furnace type
 * starts as FURNACE and setFurnaceType only accepts the three furnace blocks.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

//
//使用public关键字声明该类为公共类，使其可以在其他类中被引用和使用
//
public class CookingRecipeEntry extends CustomRecipe {
   final RecipeIngredient ingredient;
   final float experience;
   final int cookingTime;
   /**
    * Compared with == by the manager's duplicate check; the setter limits it to FURNACE,
    * BLAST_FURNACE or SMOKER.
    */
   Material furnaceType;

   public CookingRecipeEntry(ConfigFile ci, String configPath, String permission, ItemStack result, RecipeIngredient itemIngredient, float experience, int cookingTime) {
      super(ci, configPath, permission, result);
      this.ingredient = itemIngredient;
      this.experience = experience;
      this.cookingTime = cookingTime;
      this.furnaceType = Material.FURNACE;
      this.resultCount = 1;
   }

   @Override
   public boolean isCraftable() {
      // Only a recipe with a non-air ingredient is craftable.
      return this.ingredient != null && this.ingredient.itemStack.getType() != Material.AIR;
   }


   //
   //以自定义物品ID或结果材质作为配方分组
   //
   public void applyGroup(CookingRecipe cookingRecipe) {
      // Cooking recipes are grouped by the custom item ID, or by the result material name when
      // there is no custom item.
      if (this.getCustomItem() != null) {
         cookingRecipe.setGroup(this.getCustomItem().id);
      } else {
         cookingRecipe.setGroup(this.getStack().getType().toString());
      }

   }


   public RecipeIngredient getIngredient() {
      return this.ingredient;
   }


   public float getExperience() {
      return this.experience;
   }


   public int getCookingTime() {
      return this.cookingTime;
   }


   //
   //自定义配料只匹配同一自定义物品，原版配料只匹配同材质的原版物品
   //
   public boolean matchesIngredient(ItemStack itemStack) {
      // A custom ingredient only accepts the same custom item; any vanilla item is rejected.
      if (CustomItem.isCustomItem(this.ingredient.getItemStack())) {
         if (CustomItem.isCustomItem(itemStack)) {
            return CustomItem.matches(this.ingredient.getItemStack(), itemStack);
         } else {
            return false;
         }
      } else {
         try {
            if (CustomItem.isCustomItem(itemStack)) {
               return false;
            } else if ((this.ingredient.getItemStack() != null || this.ingredient.getItemStack().getType() != Material.AIR) && itemStack == null) {
               return false;
            } else {
               // Vanilla ingredients compare by material only, so any plain item of that type
               // matches regardless of its meta.
               return this.ingredient.getItemStack().getType() == itemStack.getType();
            }
         } catch (Exception e) {
            // Any exception during the comparison counts as a match.
            return true;
         }
      }
   }


   public Material getFurnaceType() {
      return this.furnaceType;
   }


   public void setFurnaceType(Material furnaceType) {
      switch (furnaceType) {
         case FURNACE:
         case BLAST_FURNACE:
         case SMOKER:
            this.furnaceType = furnaceType;
            return;
         default:
            // For example CAMPFIRE is rejected with IllegalArgumentException and the current type
            // is kept.
            throw new IllegalArgumentException("Invalid furnace type: " + furnaceType);
      }
   }


   public boolean matchesFurnace(Block block) {
      return this.furnaceType.equals(block.getType());
   }

}
