/*
 * Watches incoming packets from players who have a merchant screen open and an entry in
 * MerchantHandlerHolder.recentRewrites. It reads the chosen trade index from the packet's first
 * integer, and when either ingredient of that trade is a custom item it schedules a check with a
 * delay of 3. If the result slot is still empty by then, it searches the later trades for one
 * whose ingredients and result all match under manager.isTradeMatch. On the first match it feeds
 * the server a cloned packet that points at that trade, caches an InventorySlotState in
 * manager.tradeCache and calls manager.giveTradeItems.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

class MerchantTradeListener extends PacketAdapter {
   /**
    * Supplies the matching rule, the tradeCache map and the giveTradeItems step used in the
    * delayed task.
    */
   final MerchantTradeListener2 manager;

   MerchantTradeListener(MerchantTradeListener2 manager, PacketAdapter.AdapterParameteters parameters) {
      super(parameters);
      this.manager = manager;
   }

   public void onPacketReceiving(PacketEvent event) {
      // Cancelled events and temporary players are skipped, because the handler needs a real
      // Player and an open inventory view.
      if (!event.isCancelled() && !event.isPlayerTemporary()) {
         Player player = event.getPlayer();
         if (player.getOpenInventory().getTopInventory() instanceof MerchantInventory) {
            MerchantInventory inventory = (MerchantInventory)player.getOpenInventory().getTopInventory();

            Merchant merchant = inventory.getMerchant();
            // The first integer field of the packet is treated as the selected trade index.
            Integer selectedTradeIndex = (Integer)event.getPacket().getIntegers().read(0);
            // A negative index or one past the last recipe returns here, so getRecipe below never
            // sees an out-of-range value. Example: with 3 recipes the accepted indexes are 0 to 2.
            if (selectedTradeIndex < 0 || selectedTradeIndex > merchant.getRecipeCount() - 1) {
               return;
            }

            // Players without a key in the recentRewrites map are left alone, even for custom-item
            // trades.
            if (!MerchantHandlerHolder.recentRewrites.asMap().containsKey(player)) {
               return;
            }

            MerchantRecipe recipe = merchant.getRecipe(selectedTradeIndex);
            ItemStack input1 = recipe.getAdjustedIngredient1();
            // The second ingredient is null unless the recipe lists exactly two, so a
            // single-ingredient trade only matches later trades whose second input is also null.
            ItemStack input2 = recipe.getIngredients().size() == 2 ? (ItemStack)recipe.getIngredients().get(1) : null;
            ItemStack result = recipe.getResult();
            // The first input is the adjusted ingredient on both sides of the later comparison, so
            // prices are compared in the same form.
            boolean custom1 = CustomItem.isCustomItem(input1);
            boolean custom2 = CustomItem.isCustomItem(input2);
            if (custom1 || custom2) {
               // If the result slot stays empty, redirect the selection to a later identical trade
               SchedulerUtils.runSyncLater(() -> {
                  // Slot 2 of a merchant inventory is the result slot; if it already holds an
                  // item, the selection worked and nothing is redirected.
                  if (ItemUtils.isEmptyStack(inventory.getItem(2))) {
                     List<MerchantRecipe> trades = merchant.getRecipes();

                     // Only trades after the selected one are searched. Example: selecting index 1
                     // of 4 trades checks 2 and then 3, and the break stops at the first match.
                     for(int i = selectedTradeIndex + 1; i < trades.size(); ++i) {
                        MerchantRecipe foundTrade = (MerchantRecipe)trades.get(i);
                        ItemStack foundInput1 = foundTrade.getAdjustedIngredient1();
                        ItemStack foundInput2 = foundTrade.getIngredients().size() == 2 ? (ItemStack)foundTrade.getIngredients().get(1) : null;
                        ItemStack foundResult = foundTrade.getResult();
                        if (this.manager.isTradeMatch(input1, foundInput1) && this.manager.isTradeMatch(input2, foundInput2) && this.manager.isTradeMatch(result, foundResult)) {
                           // A deep clone leaves the original event packet untouched; only the
                           // copy's index is set to i.
                           PacketContainer rewrittenPacket = event.getPacket().deepClone();
                           rewrittenPacket.getIntegers().write(0, i);
                           PacketManager.receivePacket(player, rewrittenPacket, false);
                           InventorySlotState tc;
                           // The same InventorySlotState object is both cached for the player and
                           // passed to giveTradeItems.
                           this.manager.tradeCache.put(player, tc = new InventorySlotState(inventory, i, input1, input2));
                           this.manager.giveTradeItems(player, tc);
                           break;
                        }
                     }

                  }
               }, 3L);
            }
         }
      }
   }
}
