// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

public class FurnaceStartSmeltEvent extends BlockEvent {
    private ItemStack source;
    private CookingRecipe<?> recipe;
    private int totalCookTime;
    private static final HandlerList handlers = new HandlerList();

    public FurnaceStartSmeltEvent(Block furnace, ItemStack source, CookingRecipe<?> recipe, int totalCookTime) {
        super(furnace);
        this.source = source;
        this.recipe = recipe;
        this.totalCookTime = totalCookTime;
    }

    public ItemStack getSource() {
        return source;
    }

    public CookingRecipe<?> getRecipe() {
        return recipe;
    }

    public void setTotalCookTime(int totalCookTime) {
        this.totalCookTime = totalCookTime;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
