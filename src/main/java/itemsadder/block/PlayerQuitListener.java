/*
 * Removes a quitting player's HitCounter from the map shared with HitCounter.forPlayer, so a
 * rejoining player starts with a fresh count.
 */
package itemsadder.block;

import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

class PlayerQuitListener implements Listener {
    final WeakHashMap<UUID, HitCounter> cache;

    PlayerQuitListener(WeakHashMap<UUID, HitCounter> cache) {
        this.cache = cache;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        cache.remove(event.getPlayer().getUniqueId());
    }
}
