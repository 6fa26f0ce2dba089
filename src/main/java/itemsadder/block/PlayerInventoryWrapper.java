/*
 * Snapshots a player's inventory into ItemSlot objects keyed by slot index, so counts can be
 * changed tentatively and written back together by applyChanges. Only slots holding a non-null
 * ItemStack at construction get an entry. Slots filled later are not tracked.
 */
package itemsadder.block;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

public class PlayerInventoryWrapper {

    public PlayerInventory inventory;
    public int size;
    private final Player player;

    HashMap<Integer, ItemSlot> slots = new HashMap<>();

    public PlayerInventoryWrapper(Player player) {
        this.inventory = player.getInventory ();
        // The size is read once here and not refreshed.
        this.size = this.inventory.getSize ();
        this.player = player;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) {
                slots.put(i, new ItemSlot(item));
            }
        }
    }

    public Player getPlayer() {
            return this.player;
    }

    public int getSize () {
        return this.size;
    }

    /**
     * A slot without an entry makes this and the following per-slot methods throw
     * NullPointerException. isSlotEmpty and getSlot return true and null for such slots instead.
     */
    public ItemStack getItemStack(int slot) {
        return this.slots.get (slot).item;
    }

    public int getAmount (int slot) {
        return this.slots.get (slot).amount;
    }

    public void setAmount (int slot, int amount) {
        // Sets the field directly, so unlike decrementSlot and shrinkSlot it neither clamps below
        // zero nor updates the empty flag.
        this.slots.get (slot).amount = amount;
    }

    public void decrementSlot (int slot) {
        this.slots.get (slot).decrement ();
    }

    public void shrinkSlot (int slot, int amount) {
        this.slots.get (slot).decrementBy (amount);
    }

    public boolean isSlotEmpty (int slot) {
        ItemSlot itemSlot = this.slots.get (slot);
        if (itemSlot == null) {
            return true;
        }
        return itemSlot.empty;
    }

    @Deprecated
    public ItemStack withAmount (int slot, int amount) {
        // Changes the live ItemStack immediately rather than the pending amount. A later
        // applyChanges overwrites it with the slot's tracked amount.
        ItemStack stack = getItemStack (slot);
        stack.setAmount (amount);
        return stack;
    }

    public void applyChanges() {
        // Every tracked slot is written back, whether changed or not.
        slots.forEach(((integer, itemSlot) -> itemSlot.apply()));
    }

    @Nullable
    public ItemSlot getSlot(int slot) {
        return this.slots.get (slot);
    }
}
