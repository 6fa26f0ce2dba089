// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmithingInventory;

/** Slots in an array; an empty slot is null. */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    protected final InventoryType type;
    protected final InventoryHolder holder;
    protected final String title;
    protected final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title != null ? title : type.name();
    }

    public void addViewer(HumanEntity viewer) {
        if (!viewers.contains(viewer)) viewers.add(viewer);
    }

    public void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        return 99;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack s = items[index];
        return s == null || s.getType().isAir() || s.getAmount() <= 0 ? null : s;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    protected int storageSize() {
        return items.length;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i].clone();
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack s = getItem(slot);
                if (s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int add = Math.min(max - s.getAmount(), amount);
                    s.setAmount(s.getAmount() + add);
                    amount -= add;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    int add = Math.min(max, amount);
                    ItemStack put = item.clone();
                    put.setAmount(add);
                    items[slot] = put;
                    amount -= add;
                }
            }
            if (amount > 0) {
                item.setAmount(amount);
                left.put(i, item);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < toRemove.length; i++) {
            ItemStack item = toRemove[i];
            int amount = item.getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack s = getItem(slot);
                if (s != null && s.isSimilar(item)) {
                    int take = Math.min(s.getAmount(), amount);
                    s.setAmount(s.getAmount() - take);
                    if (s.getAmount() <= 0) items[slot] = null;
                    amount -= take;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override
    public void setContents(ItemStack[] newItems) {
        for (int i = 0; i < items.length; i++) setItem(i, i < newItems.length ? newItems[i] : null);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), storageSize());
    }

    @Override
    public int first(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(getItem(i))) return i;
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) return i;
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null) return false;
        }
        return true;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Location getLocation() {
        if (holder instanceof BlockState b) return b.getLocation();
        if (holder instanceof Entity e) return e.getLocation();
        return null;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).listIterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.name()).append('[');
        for (int i = 0; i < items.length; i++) {
            ItemStack s = getItem(i);
            if (s != null) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ", ").append(i).append('=').append(s);
        }
        return sb.append(']').toString();
    }

    /** 0-35 storage (0-8 hot bar), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
    public static class CraftInventoryPlayer extends CraftInventory implements PlayerInventory, org.bukkit.inventory.EntityEquipment {
        private int heldSlot;

        public CraftInventoryPlayer(HumanEntity holder) {
            super(holder, InventoryType.PLAYER, 41, "Inventory");
        }

        @Override
        protected int storageSize() {
            return 36;
        }

        @Override
        public ItemStack[] getArmorContents() {
            return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
        }

        @Override
        public ItemStack getHelmet() {
            return getItem(39);
        }

        @Override
        public void setHelmet(ItemStack helmet) {
            setItem(39, helmet);
        }

        @Override
        public ItemStack getChestplate() {
            return getItem(38);
        }

        @Override
        public void setChestplate(ItemStack chestplate) {
            setItem(38, chestplate);
        }

        @Override
        public ItemStack getLeggings() {
            return getItem(37);
        }

        @Override
        public void setLeggings(ItemStack leggings) {
            setItem(37, leggings);
        }

        @Override
        public ItemStack getBoots() {
            return getItem(36);
        }

        @Override
        public void setBoots(ItemStack boots) {
            setItem(36, boots);
        }

        private int slotOf(EquipmentSlot slot) {
            return switch (slot) {
                case HAND -> heldSlot;
                case OFF_HAND -> 40;
                case FEET -> 36;
                case LEGS -> 37;
                case CHEST -> 38;
                case HEAD -> 39;
                case BODY -> -1;
            };
        }

        @Override
        public ItemStack getItem(EquipmentSlot slot) {
            int i = slotOf(slot);
            ItemStack s = i < 0 ? null : getItem(i);
            return s == null ? new ItemStack(Material.AIR) : s;
        }

        @Override
        public void setItem(EquipmentSlot slot, ItemStack item) {
            int i = slotOf(slot);
            if (i >= 0) setItem(i, item);
        }

        @Override
        public ItemStack getItemInMainHand() {
            return getItem(EquipmentSlot.HAND);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(heldSlot, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return getItem(EquipmentSlot.OFF_HAND);
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(40, item);
        }

        @Override
        public ItemStack getItemInHand() {
            return getItemInMainHand();
        }

        @Override
        public void setItemInHand(ItemStack stack) {
            setItemInMainHand(stack);
        }

        @Override
        public int getHeldItemSlot() {
            return heldSlot;
        }

        @Override
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            heldSlot = slot;
        }

        @Override
        public HumanEntity getHolder() {
            return (HumanEntity) holder;
        }
    }

    /** 0 smelting, 1 fuel, 2 result. */
    public static class CraftFurnaceInventory extends CraftInventory implements FurnaceInventory {
        public CraftFurnaceInventory(InventoryHolder holder) {
            super(holder, InventoryType.FURNACE, 3, null);
        }

        @Override
        public ItemStack getResult() {
            return getItem(2);
        }

        @Override
        public ItemStack getFuel() {
            return getItem(1);
        }

        @Override
        public void setFuel(ItemStack stack) {
            setItem(1, stack);
        }

        @Override
        public void setResult(ItemStack stack) {
            setItem(2, stack);
        }
    }

    /** 0 result, then the matrix (4 slots in the player's grid, 9 in a crafting table). */
    public static class CraftInventoryCrafting extends CraftInventory implements CraftingInventory {
        private Recipe recipe;

        public CraftInventoryCrafting(InventoryHolder holder, InventoryType type) {
            super(holder, type, type == InventoryType.WORKBENCH ? 10 : 5, null);
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public ItemStack[] getMatrix() {
            return Arrays.copyOfRange(getContents(), 1, items.length);
        }

        @Override
        public void setResult(ItemStack newResult) {
            setItem(0, newResult);
        }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 1; i < items.length; i++) setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
        }

        @Override
        public Recipe getRecipe() {
            return recipe;
        }

        /** The recipe the server's list matched to the grid, set by the launcher's craft line. */
        public void setRecipe(Recipe recipe) {
            this.recipe = recipe;
        }
    }

    /** 0 first input, 1 second input, 2 result. */
    public static class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
        private int repairCost;

        public CraftInventoryAnvil(InventoryHolder holder) {
            super(holder, InventoryType.ANVIL, 3, null);
        }

        @Override
        public int getRepairCost() {
            return repairCost;
        }

        @Override
        public void setRepairCost(int levels) {
            repairCost = levels;
        }

        @Override
        public ItemStack getResult() {
            return getItem(2);
        }
    }

    /** 0 template, 1 base, 2 addition, 3 result. */
    public static class CraftInventorySmithing extends CraftInventory implements SmithingInventory {
        public CraftInventorySmithing(InventoryHolder holder) {
            super(holder, InventoryType.SMITHING, 4, null);
        }

        @Override
        public ItemStack getResult() {
            return getItem(3);
        }

        @Override
        public void setResult(ItemStack newResult) {
            setItem(3, newResult);
        }
    }

    public static class CraftInventoryMerchant extends CraftInventory implements MerchantInventory {
        private final Merchant merchant;

        public CraftInventoryMerchant(Merchant merchant) {
            super(merchant instanceof InventoryHolder h ? h : null, InventoryType.MERCHANT, 3, null);
            this.merchant = merchant;
        }

        @Override
        public Merchant getMerchant() {
            return merchant;
        }
    }
}
