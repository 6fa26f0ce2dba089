package dev.lone.itemsadder.api.Events;

import itemsadder.block.FurnitureEntity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A furniture was placed and kept.
 */
public class FurniturePlaceSuccessEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Entity bukkitEntity;
    public final FurnitureEntity internal;

    public FurniturePlaceSuccessEvent(Player player, Entity bukkitEntity, FurnitureEntity internal) {
        super(player);
        this.bukkitEntity = bukkitEntity;
        this.internal = internal;
    }
}
