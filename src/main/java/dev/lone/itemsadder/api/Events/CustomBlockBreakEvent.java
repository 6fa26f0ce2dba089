package dev.lone.itemsadder.api.Events;

import itemsadder.block.PlacedCustomBlock;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A player is about to break a placed custom block.
 */
public class CustomBlockBreakEvent extends PlayerEvent implements Cancellable {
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

    private final Block block;
    public final PlacedCustomBlock internal;

    public CustomBlockBreakEvent(Player player, Block block, PlacedCustomBlock internal) {
        super(player);
        this.block = block;
        this.internal = internal;
    }

    public Block getBlock() {
        return block;
    }
}
