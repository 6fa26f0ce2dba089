/*
 * Adjusts anvil previews whose left input is a custom item: it lowers the repair cost by one and,
 * when the preview result is also a custom item, re-applies its display name as a custom name. It
 * runs at high priority on each anvil preparation and changes nothing when the right slot is empty
 * or the left item is not custom.
 */
package itemsadder.block;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class AnvilRepairCostListener
implements ListenerModule {
    public AnvilRepairCostListener(Plugin plugin) {
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    @EventHandler(priority=EventPriority.HIGH)
    private void onPrepareAnvil(PrepareAnvilEvent event) {
        CustomItem afterCI;
        ItemStack rightItem = event.getInventory().getItem(1);
        // A null or air second slot means nothing is being combined, so the cost and result stay
        // as the server set them.
        if (rightItem == null || rightItem.getType() == Material.AIR) {
            return;
        }
        ItemStack leftItem = event.getInventory().getItem(0);
        CustomItem beforeCI = ItemRegistry.getInstance().getCustomItem(leftItem);
        if (beforeCI != null) {
            // The cost goes down only when it is above 1, so it never drops below 1: 5 becomes 4,
            // and 1 stays 1. This happens before the result is inspected, so it applies even when
            // the result is not a custom item.
            if (event.getInventory().getRepairCost() > 1) {
                event.getInventory().setRepairCost(event.getInventory().getRepairCost() - 1);
            }
            ItemStack result = event.getResult();
            afterCI = ItemRegistry.getInstance().getCustomItem(result);
            if (afterCI == null) {
                return;
            }
            Component afterDisplayName = ItemUtils.getItemNameComponent(result);
            // One name comes from the result stack and the other from the custom item's
            // definition; the name is written only when both exist and are equal.
            Component beforeDisplayName = ItemUtils.getItemNameComponent(afterCI);
            if (beforeDisplayName == null) {
                return;
            }
            if (afterDisplayName == null) {
                return;
            }
            if (beforeDisplayName.equals(afterDisplayName)) {
                ItemUtils.setCustomName(result, beforeDisplayName);
            }
        }
    }
}
