package dev.lone.itemsadder.api.Events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Content (items, blocks, entities …) was loaded or reloaded. Asynchronous when fired off the
 * main thread.
 */
public class ItemsAdderLoadDataEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public enum Cause {
        FIRST_LOAD,
        RELOAD
    }

    private final Cause cause;

    public ItemsAdderLoadDataEvent(boolean isReload) {
        super(!Bukkit.isPrimaryThread());
        this.cause = isReload ? Cause.RELOAD : Cause.FIRST_LOAD;
    }

    public Cause getCause() {
        return cause;
    }
}
