// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private InventoryType.SlotType slotType;
    private int rawSlot;
    private ClickType click;
    private InventoryAction action;
    private int hotbarButton;
    private static final HandlerList handlers = new HandlerList();

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action, int hotbarButton) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        this(view, type, slot, click, action, -1);
    }

    public int getSlot() {
        return rawSlot < 0 ? rawSlot : getView().convertSlot(rawSlot);
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        getView().setItem(rawSlot, stack);
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public void setCursor(ItemStack stack) {
        getView().setCursor(stack);
    }

    public boolean isShiftClick() {
        return click.name().startsWith("SHIFT_");
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
