// Stand-in for the game server API (com.destroystokyo.paper.event.player): only what the plug-in calls.
package com.destroystokyo.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerSetSpawnEvent extends PlayerEvent implements Cancellable {
    private Location location;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public PlayerSetSpawnEvent(Player player, Location location) {
        super(player);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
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
