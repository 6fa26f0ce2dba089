/*
 * Plants custom saplings in place of the vanilla action. Handlers for PlayerInteractEvent and
 * BlockPlaceEvent are registered on the registry's item event listener, which passes the matching
 * custom item and the stack used; for items with sapling behaviour the event is cancelled and
 * plant is called. A right-click plants on the block above the clicked one, while a placement
 * plants at the placed block one tick later.
 */
package itemsadder.block;

import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class SaplingListener implements ListenerModule {
    private final Plugin plugin;
    private final ItemRegistry hub;

    public SaplingListener(Plugin plugin, ItemRegistry hub) {
        this.plugin = plugin;
        this.hub = hub;
        EventRegistrar.register(this, plugin);

        hub.itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class, (event, customItem, item) -> onSaplingInteract((PlayerInteractEvent) event, customItem, item)));
        hub.itemEventListener.registerHandler(new EventHandlerEntry(BlockPlaceEvent.class, (event, customItem, item) -> onSaplingPlace((BlockPlaceEvent) event, customItem, item)));

    }

    @Cooldown
    private void onSaplingInteract(PlayerInteractEvent event, CustomItem customItem, ItemStack input) {
        // These handlers are called through the registry's listener rather than by Bukkit, so
        // cancelled events have to be skipped here.
        if (event.isCancelled())
            return;

        if (ItemUtils.isOffHandInteract(event))
            return;

        // Only right-clicks on a block plant; clicks in the air would leave no block to plant
        // above.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        if (!customItem.behaviours.hasBehaviour("sapling"))
            return;

        SaplingBehaviour behaviour = (SaplingBehaviour) customItem.behaviours.getBehaviour("sapling");

        // Cancelling first stops the vanilla use of the item in hand, so only the custom planting
        // takes place.
        event.setCancelled(true);
        behaviour.plant(input, event.getPlayer(), event.getClickedBlock().getRelative(BlockFace.UP));
    }

    @Cooldown
    private void onSaplingPlace(BlockPlaceEvent event, CustomItem customItem, ItemStack input) {
        if (event.isCancelled())
            return;

        if(!customItem.behaviours.hasBehaviour("sapling"))
            return;

        SaplingBehaviour behaviour = (SaplingBehaviour) customItem.behaviours.getBehaviour("sapling");

        event.setCancelled(true);
        // Plants where the block was placed on the next tick, after the cancelled vanilla placement
        // has been reverted, so the revert cannot overwrite the planted block.
        plugin.getServer().getScheduler().runTask(plugin, () -> behaviour.plant(input, event.getPlayer(), event.getBlockPlaced().getLocation().getBlock()));
    }
}
