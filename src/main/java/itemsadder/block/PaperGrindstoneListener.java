/*
 * Routes Paper's grindstone preparation event into the shared grindstone handler, using the
 * event's setResult to deliver the computed output.
 */
package itemsadder.block;

import com.destroystokyo.paper.event.inventory.PrepareGrindstoneEvent;

import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class PaperGrindstoneListener
implements Listener {
    @EventHandler
    private void onPrepareGrindstone(PrepareGrindstoneEvent event) {
        GrindstoneListener.handleGrindstone(event, (Consumer<ItemStack>) event::setResult);
    }
}
