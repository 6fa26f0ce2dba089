// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerEditBookEvent extends PlayerEvent implements Cancellable {
    private int slot;
    private BookMeta previousBookMeta;
    private BookMeta newBookMeta;
    private boolean isSigning;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public PlayerEditBookEvent(Player who, int slot, BookMeta previousBookMeta, BookMeta newBookMeta, boolean isSigning) {
        super(who);
        this.slot = slot;
        this.previousBookMeta = previousBookMeta;
        this.newBookMeta = newBookMeta;
        this.isSigning = isSigning;
    }

    public int getSlot() {
        return slot;
    }

    public BookMeta getNewBookMeta() {
        return newBookMeta;
    }

    public void setNewBookMeta(BookMeta newBookMeta) {
        this.newBookMeta = newBookMeta;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
