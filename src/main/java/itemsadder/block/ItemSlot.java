/*
 * Holds an ItemStack together with a pending amount and an empty flag. The setters change only
 * these fields, and apply writes them back to the stack.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemSlot {
    public final ItemStack item;
    public boolean empty;
    int amount;

    /**
     * A null item is empty with amount 0. getType, cloneWithAmount and splitOff then throw
     * NullPointerException.
     */
    public ItemSlot(ItemStack item) {
        this.item = item;
        if (item == null) {
            this.empty = true;
            return;
        }
        this.empty = item.getType() == Material.AIR;
        this.amount = item.getAmount();
    }

    public int getAmount() {
        return amount;
    }

    public Material getType() {
        return item.getType();
    }

    public void setAmount(int i) {
        // Counts at or below zero clamp to 0 and mark the slot empty, so decrementing past zero
        // ends at 0 instead of going negative.
        if (i <= 0) {
            empty = true;
            amount = 0;
        } else {
            empty = false;
            amount = i;
        }
    }

    public void decrement() {
        setAmount(amount - 1);
    }

    public void decrementBy(int n) {
        setAmount(amount - n);
    }

    public void apply() {
        if (item == null) {
            return;
        }
        item.setAmount (amount);
        // The amount is written first, and then an empty slot's type becomes AIR.
        if (empty) {
            item.setType(Material.AIR);
        }
    }

    public ItemStack cloneWithAmount(int amount) {
        // Leaves this slot's amount unchanged, unlike splitOff.
        ItemStack item = this.item.clone();
        item.setAmount(amount);
        return item;
    }

    public ItemStack splitOff(int amount) {
        // Clones before decrementing. For example, with amount 10, splitOff(3) returns a stack of
        // 3 and leaves 7, while splitOff(12) still returns a stack of 12 and empties the slot.
        ItemStack item = this.item.clone();
        item.setAmount(amount);
        decrementBy (amount);
        return item;
    }
}
