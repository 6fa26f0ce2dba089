/*
 * Base type whose handleEvent takes the plugin, event, player and custom entity and does nothing,
 * so any behaviour comes from overriding it.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.api.CustomEntity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

public class EntityScript {

    public EntityScript() {
    }

    public void handleEvent(Plugin plugin, Event event, Player player, CustomEntity customEntity) {
        // does nothing by default
    }
}
