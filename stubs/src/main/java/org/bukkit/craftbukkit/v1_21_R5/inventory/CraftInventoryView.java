// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** What a player has open: a top inventory over the player's own. Raw slots count the top first. */
public class CraftInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final String title;

    public CraftInventoryView(HumanEntity player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.bottom = player.getInventory();
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inv = getInventory(slot);
        if (inv != null) inv.setItem(convertSlot(slot), item);
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inv = getInventory(slot);
        return inv == null ? null : inv.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        // the player's storage is shown as 9-35 then the hot bar 0-8
        return slot < 27 ? slot + 9 : slot - 27;
    }

    @Override
    public void close() {
        player.closeInventory();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
