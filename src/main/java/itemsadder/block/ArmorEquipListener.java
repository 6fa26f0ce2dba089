/*
 * Reacts to armor changes on custom items. When a player puts on or takes off a piece, it looks
 * both pieces up in the registry and runs the item's WEAR or UNWEAR actions. It refuses the change
 * if the new piece is an armor piece that cannot be worn. It also blocks using a custom armor
 * piece on a water cauldron, and it registers itself when constructed.
 */
package itemsadder.block;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ArmorEquipListener implements ManagedListener {
    private final ItemRegistry registry;

    public ArmorEquipListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    void onArmorEquip(ArmorEquipEvent event) {
        CustomItem oldItem = this.registry.getCustomItem(event.getOldArmorPiece());
        CustomItem newItem = this.registry.getCustomItem(event.getNewArmorPiece());
        // Plain swaps, where neither piece resolves to a custom item, are left untouched.
        if (oldItem == null && newItem == null) {
            return;
        }
        if (newItem != null) {
            handleArmor(event, event.getNewArmorPiece(), newItem, true);
            // handleArmor has already cancelled the event in this case. Returning here also keeps
            // the old piece's UNWEAR actions from running for a change that will not happen.
            if (!this.isAllowedToWear(newItem)) {
                event.setCancelled(true);
                return;
            }
        }
        if (oldItem != null) {
            handleArmor(event, event.getOldArmorPiece(), oldItem, false);
        }
    }

    /**
     * LOWEST priority runs this before other listeners, so they already see both results denied.
     * The click action itself is not checked.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onInteract(PlayerInteractEvent event) {
        if (event.getItem() != null
                && event.getClickedBlock() != null
                && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                && ItemRegistry.getInstance().getCustomItem(event.getItem()) instanceof ArmorPiece) {
            event.setUseInteractedBlock(Event.Result.DENY);
            event.setUseItemInHand(Event.Result.DENY);
        }
    }

    private boolean isAllowedToWear(CustomItem customItem) {
        // Only ArmorPiece carries a wearable flag; any other custom item may always be worn.
        if (customItem instanceof ArmorPiece) {
            return ((ArmorPiece) customItem).isWearable();
        }

        return true;
    }


    void handleArmor(ArmorEquipEvent event, ItemStack itemStack, CustomItem customItem, boolean wearEvent) {
        if (wearEvent) {
            if (!this.isAllowedToWear(customItem)) {
                event.setCancelled(true);
            } else {
                // runAction invokes the callback for each configured action, and the cast selects
                // the ArmorEquipEvent overload of handle.
                customItem.runAction(event.getPlayer(), EquipState.WEAR, (ResultCallback) action -> ((ItemAction) action).handle(event, customItem, itemStack));
            }
        } else {
            customItem.runAction(event.getPlayer(), EquipState.UNWEAR, (ResultCallback) action -> ((ItemAction) action).handle(event, customItem, itemStack));
        }
    }
}
