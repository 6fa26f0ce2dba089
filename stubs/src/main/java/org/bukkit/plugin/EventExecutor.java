// Stand-in for the game server API (org.bukkit.plugin): only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Calls one listener for one event. */
public interface EventExecutor {
    void execute(Listener listener, Event event) throws Exception;
}
