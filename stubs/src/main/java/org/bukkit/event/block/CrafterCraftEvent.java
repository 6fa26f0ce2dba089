// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.ItemStack;

public class CrafterCraftEvent extends BlockEvent implements Cancellable {
    private CraftingRecipe recipe;
    private ItemStack result;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public CrafterCraftEvent(Block theBlock, CraftingRecipe recipe, ItemStack result) {
        super(theBlock);
        this.recipe = recipe;
        this.result = result;
    }

    public CraftingRecipe getRecipe() {
        return recipe;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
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
