/*
 * Forwards Bukkit's entity-load event for a chunk to the shared chunk-load handling in
 * EntityEventListener.
 */
package itemsadder.block;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;

public class EntitiesLoadListener implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onEntitiesLoad(EntitiesLoadEvent event) {
        // Passing false skips the chunk-activity check, so every entity in the chunk is handled.
        EntityEventListener.handleChunkLoad(event, false);
    }

}
