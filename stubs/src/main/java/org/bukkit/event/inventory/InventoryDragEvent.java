// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private ItemStack cursor;
    private ItemStack oldCursor;
    private boolean right;
    private Map<Integer, ItemStack> newItems;
    private static final HandlerList handlers = new HandlerList();

    public InventoryDragEvent(InventoryView what, ItemStack cursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> newItems) {
        super(what);
        this.cursor = cursor;
        this.oldCursor = oldCursor;
        this.right = right;
        this.newItems = newItems;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public boolean isRight() {
        return right;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
