/*
 * Passes the Bukkit grindstone preparation event to the shared grindstone handler, with the
 * event's setResult as the way to deliver the computed output.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitGrindstoneListener
implements Listener {
    @EventHandler
    private void onPrepareGrindstone(PrepareGrindstoneEvent event) {
        GrindstoneListener.handleGrindstone(event, (Consumer<ItemStack>) event::setResult);
    }
}
