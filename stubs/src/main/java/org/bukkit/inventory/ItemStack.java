// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type = Material.AIR;
    private int amount = 0;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) this.meta = stack.getItemMeta();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) meta = factory().asMetaFor(meta, type);
    }

    public ItemStack withType(Material type) {
        ItemStack copy = clone();
        copy.setType(type);
        return copy;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        if (meta != null && meta.hasMaxStackSize()) return meta.getMaxStackSize();
        return type.getMaxStackSize();
    }

    public short getDurability() {
        return meta instanceof Damageable d ? (short) d.getDamage() : 0;
    }

    public void setDurability(short durability) {
        ItemMeta m = getItemMeta();
        if (m instanceof Damageable d) {
            d.setDamage(durability);
            setItemMeta(m);
        }
    }

    public boolean hasItemMeta() {
        return meta != null && !factory().equals(meta, null);
    }

    public ItemMeta getItemMeta() {
        return meta == null ? factory().getItemMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        meta = factory().asMetaFor(itemMeta, type);
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return meta == null ? 0 : meta.getEnchantLevel(ench);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        ItemMeta m = getItemMeta();
        enchantments.forEach((e, level) -> m.addEnchant(e, level, true));
        setItemMeta(m);
    }

    public String getI18NDisplayName() {
        String name = type.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        for (String w : name.split(" ")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.getType() && factory().equals(hasItemMeta() ? meta : null,
            stack.hasItemMeta() ? stack.meta() : null);
    }

    private static ItemFactory factory() {
        return org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemFactory.instance();
    }

    private ItemMeta meta() {
        return meta;
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack s && amount == s.getAmount() && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
