// Stand-in for the game server API (org.bukkit.event.enchantment): only what the plug-in calls.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private Player enchanter;
    private Block enchantBlock;
    private ItemStack item;
    private int expLevelCost;
    private Map<Enchantment, Integer> enchantsToAdd;
    private int whichButton;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public EnchantItemEvent(Player enchanter, InventoryView view, Block enchantBlock, ItemStack item, int expLevelCost, Map<Enchantment, Integer> enchantsToAdd, int whichButton) {
        super(view);
        this.enchanter = enchanter;
        this.enchantBlock = enchantBlock;
        this.item = item;
        this.expLevelCost = expLevelCost;
        this.enchantsToAdd = enchantsToAdd;
        this.whichButton = whichButton;
    }

    public ItemStack getItem() {
        return item;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchantsToAdd;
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
