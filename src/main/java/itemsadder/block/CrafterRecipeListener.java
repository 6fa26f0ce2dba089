/*
 * Cancels any crafter block craft whose recipe key starts with the fake prefix or is registered in
 * the item registry's recipe manager.
 */
package itemsadder.block;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;

//
//CrafterRecipeListener类实现了 Listener接口，并定义了一个私有方法 onCrafterCraft(CrafterCraftEvent event)来处理 CrafterCraftEvent事件
//
public class CrafterRecipeListener implements Listener {
   public CrafterRecipeListener() {
   }

   @EventHandler
   private void onCrafterCraft(CrafterCraftEvent event) {
      String key = event.getRecipe().getKey().toString();
      if (key.startsWith(AbstractRecipeHandler.FAKE_PREFIX) || ItemRegistry.getInstance().recipeManager.getRecipe(key) != null) {
         event.setCancelled(true);
      }

   }
}
