package dev.lone.itemsadder.api.Events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Content finished loading; the plug-in fires it after every load, reloads included. Asynchronous when fired off the main thread.
 */
public class ItemsAdderFirstLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public ItemsAdderFirstLoadEvent() {
        super(!Bukkit.isPrimaryThread());
    }
}
