package itemsadder.block;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Listener created once content has loaded; constructing it registers it.
 */
public class ContentListener implements Listener {
    private final Plugin plugin;

    public ContentListener(Plugin plugin) {
        this.plugin = plugin;
        EventRegistrar.registerIfAbsent(this, plugin);
    }
}
