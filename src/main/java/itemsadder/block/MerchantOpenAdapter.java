/*
 * Watches outgoing packets while a player has a trading screen open and passes selected ones to
 * the shared merchant handler, based on two settings. Machine GUIs and non-villager merchant
 * inventories are routed when fixTradeGuisItemsAdderMachines is on. Villager trades are routed
 * only when fixTradeGuisVanillaVillagers is on; other packets go out unchanged.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketAdapter.AdapterParameteters;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.MerchantInventory;

class MerchantOpenAdapter extends PacketAdapter {

    MerchantOpenAdapter(final MerchantTradeListener2 owner, final AdapterParameteters params) {
        super(params);
    }

    public void onPacketSending(final PacketEvent event) {
        // Cancelled events and temporary players return before any inventory is read.
        if (event.isCancelled() || event.isPlayerTemporary()) {
            return;
        }
        final ItemRegistry plugin = ItemRegistry.getInstance();
        if (event.getPlayer().getOpenInventory().getTopInventory().getHolder() instanceof GuiInventory && ItemsAdderSettings.fixTradeGuisItemsAdderMachines) {
            MerchantHandlerHolder.getHandler().handlePacket(event);
            return;
        }
        final Inventory playerInv = event.getPlayer().getOpenInventory().getTopInventory();
        if (playerInv instanceof MerchantInventory) {
            // A merchant inventory with a null holder counts as a non-villager, so it follows the
            // machines setting.
            final boolean villagerMerchant = (playerInv.getHolder() != null) && (playerInv.getHolder() instanceof AbstractVillager);
            if (!villagerMerchant && ItemsAdderSettings.fixTradeGuisItemsAdderMachines) {
                MerchantHandlerHolder.getHandler().handlePacket(event);
                return;
            }
            if (villagerMerchant && ItemsAdderSettings.fixTradeGuisVanillaVillagers) {
                MerchantHandlerHolder.getHandler().handlePacket(event);
            }
        }
    }
}
