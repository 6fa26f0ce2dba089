// Stand-in for the game server API (org.bukkit.event): only what the plug-in calls.
// The listener registry itself is the stand-in plug-in manager's (standin.Events).
package org.bukkit.event;

import java.util.ArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    public HandlerList() {
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        return standin.Events.listenersOf(plugin);
    }

    public static void unregisterAll(Listener listener) {
        standin.Events.unregisterAll(listener);
    }
}
