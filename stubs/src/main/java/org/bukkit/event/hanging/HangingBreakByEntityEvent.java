// Stand-in for the game server API (org.bukkit.event.hanging): only what the plug-in calls.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HangingBreakByEntityEvent extends Event implements Cancellable {
    private Entity entity;
    private Entity remover;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public HangingBreakByEntityEvent(Entity entity, Entity remover) {
        this.entity = entity;
        this.remover = remover;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getRemover() {
        return remover;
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
