package dev.lone.itemsadder.api.Events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * The resource pack zip was built. Asynchronous when fired off the main thread.
 */
public class ItemsAdderPackCompressedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public ItemsAdderPackCompressedEvent() {
        super(!Bukkit.isPrimaryThread());
    }
}
