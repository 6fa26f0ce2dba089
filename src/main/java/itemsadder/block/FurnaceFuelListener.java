/*
 * Restricts custom items with a "fuel" behaviour to the furnace blocks that behaviour allows, and
 * supplies their burn time. onFurnaceBurn is a Bukkit event handler registered through
 * EventRegistrar. handleFuelClick is registered with the item registry's item event listener for
 * inventory clicks made with a custom item. It stops such items from being put into the fuel slot
 * of a disallowed furnace.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class FurnaceFuelListener implements ManagedListener {
	private final ItemRegistry manager;

	public FurnaceFuelListener(Plugin plugin, ItemRegistry manager) {
		this.manager = manager;
		EventRegistrar.register(this, plugin);
		manager.itemEventListener.registerHandler(new EventHandlerEntry(InventoryClickEvent.class,
				(event, customItem, itemStack) -> handleFuelClick((InventoryClickEvent) event, customItem, itemStack)));
	}

	@EventHandler(ignoreCancelled = true)
	private void onFurnaceBurn(FurnaceBurnEvent event) {
		CustomItem customItem = this.manager.getCustomItem(event.getFuel());
		if (customItem == null) {
			return;
		}
		FuelBehaviour fuel = (FuelBehaviour) customItem.behaviours.getBehaviour("fuel");
		if (fuel == null) {
			return;
		}
		// On a disallowed block the burn is cancelled, the fuel slot is emptied, and the same
		// stack from event.getFuel() is handed back elsewhere.
		if (!fuel.isAllowedBlock(event.getBlock())) {
			Furnace state = (Furnace) event.getBlock().getState();
			event.setCancelled(true);
			event.setBurning(false);
			state.getInventory().setFuel((ItemStack) null);
			// With anyone viewing the furnace the stack is always dropped at the block, even when
			// the result slot is empty; the result slot is used only for an unviewed furnace.
			if (state.getInventory().getViewers().isEmpty()) {
				if (state.getInventory().getResult() == null
						|| state.getInventory().getResult().getType() == Material.AIR) {
					state.getInventory().setResult(event.getFuel());
				} else {
					LocationFormatter.dropStack(event.getBlock().getLocation(), event.getFuel());
				}
			} else {
				LocationFormatter.dropStack(event.getBlock().getLocation(), event.getFuel());
			}
		} else {
			// Allowed blocks burn the item for the behaviour's fuelValue instead of the vanilla
			// time.
			event.setBurnTime(fuel.fuelValue);
		}
	}

	@Cooldown
	private void handleFuelClick(InventoryClickEvent event, CustomItem customItem, ItemStack itemStack) {
		if (!(event.getInventory() instanceof FurnaceInventory)) {
			return;
		}
		if (!customItem.behaviours.hasBehaviour("fuel")) {
			return;
		}
		FuelBehaviour fuel = (FuelBehaviour) customItem.behaviours.getBehaviour("fuel");
		if (fuel == null) {
			return;
		}
		// For a disallowed furnace, shift-click moves are blocked outright and any other click is
		// blocked only when it targets the fuel slot.
		if (!fuel.isAllowedBlock(event.getInventory().getLocation().getBlock())) {
			if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
				event.setCancelled(true);
				return;
			}
			if (event.getSlotType() == InventoryType.SlotType.FUEL) {
				event.setCancelled(true);
			}
		}
	}
}
