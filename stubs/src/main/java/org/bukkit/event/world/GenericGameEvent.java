// Stand-in for the game server API (org.bukkit.event.world): only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.GameEvent;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class GenericGameEvent extends WorldEvent implements Cancellable {
    private GameEvent event;
    private Location location;
    private Entity entity;
    private int radius;
    private boolean isAsync;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public GenericGameEvent(GameEvent event, Location location, Entity entity, int radius, boolean isAsync) {
        super(location.getWorld());
        this.event = event;
        this.location = location;
        this.entity = entity;
        this.radius = radius;
        this.isAsync = isAsync;
    }

    public GameEvent getEvent() {
        return event;
    }

    public Location getLocation() {
        return location;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isAsync() {
        return isAsync;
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
