package dev.lone.itemsadder.api.Events;

import itemsadder.block.FurnitureEntity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A player is about to break a furniture.
 */
public class FurnitureBreakEvent extends PlayerEvent implements Cancellable {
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

    private final Entity bukkitEntity;
    public final FurnitureEntity internal;

    public FurnitureBreakEvent(Player player, Entity bukkitEntity, FurnitureEntity internal) {
        super(player);
        this.bukkitEntity = bukkitEntity;
        this.internal = internal;
    }
}
