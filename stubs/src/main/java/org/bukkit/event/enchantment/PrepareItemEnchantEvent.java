// Stand-in for the game server API (org.bukkit.event.enchantment): only what the plug-in calls.
package org.bukkit.event.enchantment;

import org.bukkit.block.Block;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareItemEnchantEvent extends InventoryEvent implements Cancellable {
    private Player enchanter;
    private Block enchantBlock;
    private ItemStack item;
    private EnchantmentOffer[] offers;
    private int enchantmentBonus;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public PrepareItemEnchantEvent(Player enchanter, InventoryView view, Block enchantBlock, ItemStack item, EnchantmentOffer[] offers, int enchantmentBonus) {
        super(view);
        this.enchanter = enchanter;
        this.enchantBlock = enchantBlock;
        this.item = item;
        this.offers = offers;
        this.enchantmentBonus = enchantmentBonus;
    }

    public ItemStack getItem() {
        return item;
    }

    public EnchantmentOffer[] getOffers() {
        return offers;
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
