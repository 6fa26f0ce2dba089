/*
 * Kicks players who switch hotbar items too fast. Number-key hotbar swaps and hand swaps are
 * recorded per player as timestamps in a sliding window, and going over the configured count
 * within the window kicks the player. Entries are dropped on kick and on quit, so the map does not
 * keep players who have left.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class QuickbarSpamGuard implements Listener {
    private final Map clicksByPlayer = new HashMap();

    public void register() {
        EventRegistrar.register(this, Main.getInstance());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Only number-key swaps into the quickbar count; other clicks pass through unrecorded.
        if (event.getClick() != ClickType.NUMBER_KEY
                || event.getAction() != InventoryAction.HOTBAR_SWAP
                || event.getSlotType() != InventoryType.SlotType.QUICKBAR
        ) return;

        recordClick(player);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        recordClick(event.getPlayer());
    }

    private void recordClick(Player player) {
        long now = System.currentTimeMillis();
        ClickHistory clickHistory = (ClickHistory) clicksByPlayer.computeIfAbsent(player, k -> new ClickHistory());

        // Drop clicks that fell out of the time window
        while (!clickHistory.clickTimes.isEmpty()) {
            long time = (long) clickHistory.clickTimes.peek();
            if (now - time > ItemsAdderSettings.quickbarSpamWindowMs) {
                clickHistory.clickTimes.poll();
            } else {
                break;
            }
        }

        clickHistory.clickTimes.add(now);

        // The new click is already counted, so with a maximum of 5 the sixth click inside one
        // window kicks.
        if (clickHistory.clickTimes.size() > ItemsAdderSettings.quickbarSpamMaxClicks) {
            player.kickPlayer("Kicked for spamming quickbar clicks.");
            clicksByPlayer.remove(player);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void onQuit(PlayerQuitEvent event) {
        clicksByPlayer.remove(event.getPlayer());
    }
}
