package dev.lone.itemsadder.api.Events;

import itemsadder.block.FurnitureEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

/**
 * A furniture is about to be spawned, by a player or by code (player null).
 */
public class FurniturePrePlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Nullable
    private final Player player;
    public final FurnitureEntity internal;
    private final Location location;

    public FurniturePrePlaceEvent(@Nullable Player player, FurnitureEntity internal, Location location) {
        this.player = player;
        this.internal = internal;
        this.location = location;
    }
}
