/*
 * Empty Listener that EventRegistrar.listen passes to Bukkit as the owner of each callback
 * registration.
 */
package itemsadder.block;

import org.bukkit.event.Listener;

class PlaceholderListener implements Listener {
}
