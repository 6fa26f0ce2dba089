package itemsadder.block;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Server-wide listener registered once at enable.
 */
public class ServerListener implements Listener {
    private final Plugin plugin;

    public ServerListener(Plugin plugin) {
        this.plugin = plugin;
    }
}
