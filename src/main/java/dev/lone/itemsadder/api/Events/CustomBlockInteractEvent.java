package dev.lone.itemsadder.api.Events;

import itemsadder.block.PlacedCustomBlock;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A player clicks a placed custom block.
 */
public class CustomBlockInteractEvent extends PlayerEvent implements Cancellable {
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

    private final Action action;
    @Nullable
    private final ItemStack item;
    private final Block blockClicked;
    private final BlockFace blockFace;
    @Nullable
    private final EquipmentSlot hand;
    public final PlacedCustomBlock internal;

    public CustomBlockInteractEvent(Player player, Action action, @Nullable ItemStack item, Block blockClicked, BlockFace blockFace, @Nullable EquipmentSlot hand, PlacedCustomBlock internal) {
        super(player);
        this.action = action;
        this.item = item;
        this.blockClicked = blockClicked;
        this.blockFace = blockFace;
        this.hand = hand;
        this.internal = internal;
    }

    @Nullable
    public ItemStack getItem() {
        return item;
    }

    public Block getBlockClicked() {
        return blockClicked;
    }
}
