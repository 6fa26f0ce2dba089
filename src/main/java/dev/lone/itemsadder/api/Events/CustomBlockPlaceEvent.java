package dev.lone.itemsadder.api.Events;

import itemsadder.block.PlacedCustomBlock;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A player is about to place a custom block.
 */
public class CustomBlockPlaceEvent extends PlayerEvent implements Cancellable {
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
    private final boolean canBuild;
    private final Block placedAgainst;
    private final BlockState replacedBlockState;
    private final ItemStack itemInHand;

    public CustomBlockPlaceEvent(Player player, Block block, PlacedCustomBlock internal, boolean canBuild, Block placedAgainst, BlockState replacedBlockState, ItemStack itemInHand) {
        super(player);
        this.block = block;
        this.internal = internal;
        this.canBuild = canBuild;
        this.placedAgainst = placedAgainst;
        this.replacedBlockState = replacedBlockState;
        this.itemInHand = itemInHand;
    }
}
