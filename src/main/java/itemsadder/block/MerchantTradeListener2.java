/*
 * Keeps per-player trade state while a merchant window is open and puts item stacks back into the
 * trade input slots after a click. A single instance, created by register and dropped by
 * unregister, owns two packet listeners and the Bukkit event handlers. The listeners watch
 * merchant windows opened by the server and trade selections sent by the client. tradeCache holds
 * an InventorySlotState per player for 30 minutes after write; the click handler reads it and
 * closing the inventory clears it. A click on the result slot replays a trade selection for the
 * stored slot, and any checked click schedules giveTradeItems.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.lone.itemsadder.Main;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;

public class MerchantTradeListener2 implements Listener {
   PacketAdapter merchantOpenListener;
   PacketAdapter tradeSelectListener;
   /**
    * Keyed by Player and valued by InventorySlotState.
    */
   Cache tradeCache;
   private static MerchantTradeListener2 instance;

   public MerchantTradeListener2() {
      this.tradeCache = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).build();
   }

   /**
    * register and unregister both check instance, so repeated calls with the same value are
    * no-ops.
    */
   public static void setEnabled(boolean enabled) {
      if (enabled) {
         register();
      } else {
         unregister();
      }

   }

   public static void register() {
      if (instance == null) {
         instance = new MerchantTradeListener2();
         instance.registerListeners();
      }

   }

   public static void unregister() {
      if (instance != null) {
         instance.unregisterListeners();
         instance = null;
      }

   }

   /**
    * The open adapter listens for the merchant window packet from the server, the select adapter
    * listens for the client trade selection, and this object handles the Bukkit inventory events.
    */
   private void registerListeners() {
      this.merchantOpenListener = new MerchantOpenAdapter(this, (new PacketAdapter.AdapterParameteters()).plugin(Main.getInstance()).types(new PacketType[]{PacketType.Play.Server.OPEN_WINDOW_MERCHANT}));
      PacketManager.addListener(this.merchantOpenListener);
      this.tradeSelectListener = new MerchantTradeListener(this, (new PacketAdapter.AdapterParameteters()).plugin(Main.getInstance()).types(new PacketType[]{PacketType.Play.Client.TR_SEL}));
      PacketManager.addListener(this.tradeSelectListener);
      EventRegistrar.register(this, Main.getInstance());
   }

   private void unregisterListeners() {
      PacketManager.removeListener(this.merchantOpenListener);
      PacketManager.removeListener(this.tradeSelectListener);
      EventRegistrar.unregister(this);
   }

   final void giveTradeItems(Player player, InventorySlotState inventorySlotState) {
      // This runs three ticks later, on the main thread, after the click has changed the merchant
      // slots.
      SchedulerUtils.runSyncLater(() -> {
         Inventory inventory = inventorySlotState.inventory;
         ItemStack oldItem = inventorySlotState.oldItem;
         ItemStack newItem = inventorySlotState.newItem;
         ItemStack firstSlot = inventory.getItem(0);
         // Only acts when both the first input slot and the result slot (index 2) hold items. For
         // example, if slot 0 holds 7 items, a clone of oldItem with amount 7 is written to slot
         // 0.
         if (!ItemUtils.isEmptyStack(firstSlot) && !ItemUtils.isEmptyStack(inventory.getItem(2))) {
            ItemStack replacement = oldItem.clone();
            replacement.setAmount(firstSlot.getAmount());
            ItemAdapterHolder.updateItem(player, replacement, 0);
            // The second input is restored only when newItem is present and slot 1 is not empty,
            // again keeping that slot's current amount.
            if (newItem != null) {
               ItemStack secondSlot = inventory.getItem(1);
               if (!ItemUtils.isEmptyStack(secondSlot)) {
                  ItemStack secondReplacement = newItem.clone();
                  secondReplacement.setAmount(secondSlot.getAmount());
                  ItemAdapterHolder.updateItem(player, secondReplacement, 1);
               }
            }

         }
      }, 3L);
   }

   /**
    * Two empty stacks match; a null on only one side does not. Offering 3 against a requirement of
    * 4 fails. Otherwise, if either stack is a custom item, isSimilarCustom decides; if not, Bukkit
    * isSimilar decides.
    */
   final boolean isTradeMatch(ItemStack offered, ItemStack required) {
      if (ItemUtils.isEmptyStack(offered) && ItemUtils.isEmptyStack(required)) {
         return true;
      } else if (offered != null && required != null) {
         if (offered.getAmount() < required.getAmount()) {
            return false;
         } else {
            return CustomItem.isCustomItem(offered) || CustomItem.isCustomItem(required) ? CustomItem.isSimilarCustom(offered, required) : offered.isSimilar(required);
         }
      } else {
         return false;
      }
   }

   /**
    * Ignores clicks outside any inventory, clicks in views whose top is not a merchant, non-player
    * clickers and players without cached state.
    */
   @EventHandler
   private void onInventoryClick(InventoryClickEvent event) {
      if (event.getClickedInventory() == null) {
      } else {
         if (event.getView().getTopInventory() instanceof MerchantInventory) {
            if (!(event.getWhoClicked() instanceof Player)) {
               return;
            }

            Player player = (Player)event.getWhoClicked();
            InventorySlotState state = (InventorySlotState)this.tradeCache.getIfPresent(player);
            if (state == null) {
               return;
            }

            if (event.getClickedInventory() instanceof MerchantInventory && event.getSlotType() == InventoryType.SlotType.RESULT) {
               // The inventory is resynced, then a trade selection for the stored slot is injected
               // through PacketManager.receivePacket as if the player had sent it.
               player.updateInventory();
               PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Client.TR_SEL);
               packet.getIntegers().write(0, state.slot);
               PacketManager.receivePacket(player, packet, false);
            }

            // Runs for every click that passes the checks above, not only clicks on the result
            // slot.
            this.giveTradeItems(player, state);
         }

      }
   }

   /**
    * Clears all three per-player stores: the trade cache, recentRewrites and the merchant
    * handler's player state.
    */
   @EventHandler
   private void onInventoryClose(InventoryCloseEvent event) {
      if (event.getPlayer() instanceof Player) {
         Player player = (Player)event.getPlayer();
         this.tradeCache.invalidate(player);
         MerchantHandlerHolder.recentRewrites.invalidate(player);
         MerchantHandlerHolder.getHandler().resetPlayer(player);
      }

   }
}
