/*
 * Unlocks recipes for a player the first time that player picks up or clicks a given custom item.
 * Both handlers are registered with the item registry's event listener, which passes in the
 * matched custom item. They share a per-player list of already seen items, kept in the handler's
 * cachedPlayers map. On a first sighting both the item's ingredient list and its recipe list are
 * unlocked; repeats return early. The map entry is dropped when the player quits, so tracking
 * restarts in the next session.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class PickupAndClickListener implements Listener {
    private final AbstractRecipeHandler stateHolder;

    public PickupAndClickListener(Plugin plugin, AbstractRecipeHandler stateHolder) {
        this.stateHolder = stateHolder;

        ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(PlayerPickupItemEvent.class, (evt, customItem, actualItem) -> {
            this.onPickup((PlayerPickupItemEvent) evt, customItem, actualItem);
        }));

        ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(InventoryClickEvent.class, (evt, customItem, actualItem) -> {
            this.onInventoryClick((InventoryClickEvent) evt, customItem, actualItem);
        }));

        // This also registers the object with the server, which is what lets onPlayerQuit receive
        // events.
        EventRegistrar.register(this, plugin);
    }

    // Returns true if the player already saw this item, otherwise records it and returns false
    boolean checkAndMarkSeen(Player player, CustomItem customItem) {
        if (stateHolder.cachedPlayers.containsKey(player)) {
            List<CustomItem> alreadySeen = (List<CustomItem>) stateHolder.cachedPlayers.get(player);
            if (alreadySeen != null && alreadySeen.contains(customItem)) {
                return true;
            }
        }
        ((List) stateHolder.cachedPlayers
                .computeIfAbsent(player, p -> new ArrayList<>()))
                .add(customItem);
        return false;
    }

    @Cooldown
    private void onPickup(PlayerPickupItemEvent event, CustomItem customItem, ItemStack actualItem) {
        Player player = event.getPlayer();
        if (checkAndMarkSeen(player, customItem)) return;

        FurnaceTracker.unlockRecipes(player, ItemRegistry.getInstance().recipeManager.getIngredientList(customItem));
        FurnaceTracker.unlockRecipes(player, ItemRegistry.getInstance().recipeManager.getRecipeList(customItem));
    }

    @Cooldown
    private void onInventoryClick(InventoryClickEvent event, CustomItem customItem, ItemStack actualItem) {
        // A click already cancelled by another handler unlocks nothing and does not mark the item
        // as seen.
        if (event.isCancelled()) return;

        // Only players keep a seen list; any other clicker is ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (checkAndMarkSeen(player, customItem)) return;

        FurnaceTracker.unlockRecipes(player, ItemRegistry.getInstance().recipeManager.getIngredientList(customItem));
        FurnaceTracker.unlockRecipes(player, ItemRegistry.getInstance().recipeManager.getRecipeList(customItem));
    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        // Removing the cached list means the map holds no entry for an offline player.
        stateHolder.cachedPlayers.remove(event.getPlayer());
    }
}
