// Stand-in for the game server API (org.bukkit.event.entity): only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private int foodLevel;
    private ItemStack item;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public FoodLevelChangeEvent(HumanEntity what, int foodLevel, ItemStack item) {
        super(what);
        this.foodLevel = foodLevel;
        this.item = item;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public ItemStack getItem() {
        return item;
    }

    public FoodLevelChangeEvent(HumanEntity what, int level) {
        this(what, level, null);
    }

    @Override
    public HumanEntity getEntity() {
        return (HumanEntity) entity;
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
