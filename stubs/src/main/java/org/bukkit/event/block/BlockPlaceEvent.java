// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private BlockState blockReplacedState;
    private Block blockAgainst;
    private ItemStack itemInHand;
    private Player player;
    private boolean build;
    private EquipmentSlot hand;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public BlockPlaceEvent(Block blockPlaced, BlockState blockReplacedState, Block blockAgainst, ItemStack itemInHand, Player player, boolean build, EquipmentSlot hand) {
        super(blockPlaced);
        this.blockReplacedState = blockReplacedState;
        this.blockAgainst = blockAgainst;
        this.itemInHand = itemInHand;
        this.player = player;
        this.build = build;
        this.hand = hand;
    }

    public Block getBlockAgainst() {
        return blockAgainst;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild) {
        this(placedBlock, replacedBlockState, placedAgainst, itemInHand, thePlayer, canBuild, EquipmentSlot.HAND);
    }

    public Block getBlockPlaced() {
        return block;
    }

    public boolean canBuild() {
        return build;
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
