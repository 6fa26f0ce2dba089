// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final ItemStack j = EMPTY;

    private Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack() {
        this(Items.AIR, 0);
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Item h() { return getItem(); }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public void setDamageValue(int damage) { this.damage = damage; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? super T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? super T> type) { return (T) components.remove(type); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public boolean c(DataComponentType<?> type) { return has(type); }
    public void d(DataComponentType<?> type) { components.remove(type); }
    public void e(DataComponentType<?> type) { components.remove(type); }

    private final Map<Object, Integer> enchantments = new LinkedHashMap<>();

    public void enchant(Object enchantment, int level) { enchantments.put(enchantment, level); }
    public void a(Object enchantment, int level) { enchant(enchantment, level); }

    public DataComponentMap getComponents() { return new DataComponentMap.Simple(components); }
    public DataComponentMap e() { return getComponents(); }

    public DataComponentPatch getComponentsPatch() {
        Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
        components.forEach((k, v) -> patch.put(k, Optional.ofNullable(v)));
        return new DataComponentPatch(patch);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() { return count + " " + getItem() + (components.isEmpty() ? "" : " " + components); }
}
