// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/** The meta of every item: plain fields that the plug-in writes and reads back. */
public class CraftMetaItem implements Damageable, Repairable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    Component displayName;
    Component itemName;
    List<Component> lore;
    Integer customModelData;
    CraftCustomModelData customModelDataComponent;
    NamespacedKey itemModel;
    Boolean glintOverride;
    boolean fireResistant;
    boolean hideTooltip;
    NamespacedKey tooltipStyle;
    Integer maxStackSize;
    Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    boolean unbreakable;
    Integer damage;
    Integer maxDamage;
    Integer repairCost;
    List<Map.Entry<Attribute, AttributeModifier>> attributeModifiers = new ArrayList<>();
    CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
    /** The game-side custom data of the item (what the plug-in's game-level code writes), kept as is. */
    net.minecraft.nbt.CompoundTag customData;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : LEGACY.serialize(displayName);
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? null : LEGACY.deserialize(name);
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null;
    }

    @Override
    public Component itemName() {
        return itemName;
    }

    @Override
    public void itemName(Component name) {
        itemName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        if (lore == null) return null;
        List<String> out = new ArrayList<>();
        for (Component c : lore) out.add(LEGACY.serialize(c));
        return out;
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null) {
            this.lore = null;
            return;
        }
        this.lore = new ArrayList<>();
        for (String s : lore) this.lore.add(LEGACY.deserialize(s));
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLoreComponents(List<Component> lore) {
        lore(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        return customModelDataComponent == null ? new CraftCustomModelData() : customModelDataComponent.copy();
    }

    @Override
    public void setCustomModelDataComponent(CustomModelDataComponent customModelData) {
        customModelDataComponent = customModelData == null ? null : ((CraftCustomModelData) customModelData).copy();
    }

    @Override
    public boolean hasItemModel() {
        return itemModel != null;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glintOverride = override;
    }

    @Override
    public void setFireResistant(boolean fireResistant) {
        this.fireResistant = fireResistant;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public void setTooltipStyle(NamespacedKey tooltipStyle) {
        this.tooltipStyle = tooltipStyle;
    }

    @Override
    public boolean hasMaxStackSize() {
        return maxStackSize != null;
    }

    @Override
    public int getMaxStackSize() {
        if (maxStackSize == null) throw new IllegalStateException("We don't have max_stack_size! Check hasMaxStackSize first!");
        return maxStackSize;
    }

    @Override
    public void setMaxStackSize(Integer max) {
        maxStackSize = max;
    }

    @Override
    public boolean hasEnchants() {
        return !enchantments.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchantments.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchantments.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void removeEnchantments() {
        enchantments.clear();
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag f : itemFlags) flags.remove(f);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasAttributeModifiers() {
        return !attributeModifiers.isEmpty();
    }

    @Override
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        List<AttributeModifier> out = new ArrayList<>();
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers) {
            if (e.getKey() == attribute) out.add(e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributeModifiers.add(Map.entry(attribute, modifier));
    }

    @Override
    public int getDamage() {
        return damage == null ? 0 : damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean hasMaxDamage() {
        return maxDamage != null;
    }

    @Override
    public int getMaxDamage() {
        if (maxDamage == null) throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        return maxDamage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public boolean hasRepairCost() {
        return repairCost != null && repairCost > 0;
    }

    @Override
    public int getRepairCost() {
        return repairCost == null ? 0 : repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    /** True when nothing is set, so the stack counts as having no meta. */
    boolean isEmpty() {
        return equals(newOfSameKind());
    }

    CraftMetaItem newOfSameKind() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the common fields into another kind of meta (used when an item changes type). */
    CraftMetaItem copyInto(CraftMetaItem to) {
        to.displayName = displayName;
        to.itemName = itemName;
        to.lore = lore == null ? null : new ArrayList<>(lore);
        to.customModelData = customModelData;
        to.customModelDataComponent = customModelDataComponent == null ? null : customModelDataComponent.copy();
        to.itemModel = itemModel;
        to.glintOverride = glintOverride;
        to.fireResistant = fireResistant;
        to.hideTooltip = hideTooltip;
        to.tooltipStyle = tooltipStyle;
        to.maxStackSize = maxStackSize;
        to.enchantments = new LinkedHashMap<>(enchantments);
        to.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
        to.unbreakable = unbreakable;
        to.damage = damage;
        to.maxDamage = maxDamage;
        to.repairCost = repairCost;
        to.attributeModifiers = new ArrayList<>(attributeModifiers);
        to.persistentDataContainer = new CraftPersistentDataContainer(persistentDataContainer);
        to.customData = customData == null ? null : customData.copy();
        return to;
    }

    Object[] fields() {
        return new Object[] {displayName, itemName, lore, customModelData, customModelDataComponent, itemModel, glintOverride, fireResistant, hideTooltip, tooltipStyle,
            maxStackSize, enchantments, flags, unbreakable, damage, maxDamage, repairCost, attributeModifiers,
            persistentDataContainer, customData};
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && java.util.Arrays.deepEquals(fields(), ((CraftMetaItem) o).fields());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.deepHashCode(fields());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        if (displayName != null) sb.append("display-name=").append(getDisplayName()).append(", ");
        if (lore != null) sb.append("lore=").append(getLore()).append(", ");
        if (customModelData != null) sb.append("custom-model-data=").append(customModelData).append(", ");
        if (itemModel != null) sb.append("item-model=").append(itemModel).append(", ");
        if (!enchantments.isEmpty()) sb.append("enchants=").append(enchantments).append(", ");
        if (damage != null) sb.append("damage=").append(damage).append(", ");
        if (maxDamage != null) sb.append("max-damage=").append(maxDamage).append(", ");
        if (!persistentDataContainer.isEmpty()) sb.append("PublicBukkitValues=").append(persistentDataContainer).append(", ");
        if (customData != null) sb.append("custom-data=").append(customData).append(", ");
        return sb.append('}').toString().replace(", }", "}");
    }

    @Override
    public CraftMetaItem clone() {
        return copyInto(newOfSameKind());
    }

    public static class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
        Color color;

        @Override
        public Color getColor() {
            return color == null ? Color.fromRGB(0xA06540) : color;
        }

        @Override
        public void setColor(Color color) {
            this.color = color;
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaLeatherArmor l) l.color = color;
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), color};
        }

        @Override
        public String toString() {
            return color == null ? super.toString() : super.toString().replaceFirst("}$", ", color=" + color + "}").replace("{, ", "{");
        }

        @Override
        public CraftMetaLeatherArmor clone() {
            return (CraftMetaLeatherArmor) super.clone();
        }
    }

    public static class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
        PotionType baseType;
        Color color;
        List<PotionEffect> customEffects = new ArrayList<>();

        @Override
        public void setBasePotionType(PotionType type) {
            baseType = type;
        }

        @Override
        public boolean clearCustomEffects() {
            boolean had = !customEffects.isEmpty();
            customEffects.clear();
            return had;
        }

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < customEffects.size(); i++) {
                if (customEffects.get(i).getType().equals(effect.getType())) {
                    if (!overwrite) return false;
                    customEffects.set(i, effect);
                    return true;
                }
            }
            return customEffects.add(effect);
        }

        @Override
        public Color getColor() {
            return color;
        }

        @Override
        public void setColor(Color color) {
            this.color = color;
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaPotion p) {
                p.baseType = baseType;
                p.color = color;
                p.customEffects = new ArrayList<>(customEffects);
            }
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), baseType, color, customEffects.toString()};
        }

        @Override
        public CraftMetaPotion clone() {
            return (CraftMetaPotion) super.clone();
        }
    }

    public static class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
        OfflinePlayer owner;

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaSkull s) s.owner = owner;
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), owner == null ? null : owner.getUniqueId()};
        }

        @Override
        public CraftMetaSkull clone() {
            return (CraftMetaSkull) super.clone();
        }
    }

    public static class CraftMetaCrossbow extends CraftMetaItem implements CrossbowMeta {
        List<ItemStack> chargedProjectiles = new ArrayList<>();

        @Override
        public boolean hasChargedProjectiles() {
            return !chargedProjectiles.isEmpty();
        }

        @Override
        public void setChargedProjectiles(List<ItemStack> projectiles) {
            chargedProjectiles = new ArrayList<>();
            if (projectiles != null) for (ItemStack s : projectiles) chargedProjectiles.add(s.clone());
        }

        @Override
        public void addChargedProjectile(ItemStack item) {
            chargedProjectiles.add(item.clone());
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaCrossbow c) c.setChargedProjectiles(chargedProjectiles);
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), chargedProjectiles.toArray()};
        }

        @Override
        public CraftMetaCrossbow clone() {
            return (CraftMetaCrossbow) super.clone();
        }
    }

    public static class CraftMetaEnchantedBook extends CraftMetaItem implements EnchantmentStorageMeta {
        Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override
        public boolean hasStoredEnchant(Enchantment ench) {
            return stored.containsKey(ench);
        }

        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaEnchantedBook b) b.stored = new LinkedHashMap<>(stored);
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), stored};
        }

        @Override
        public CraftMetaEnchantedBook clone() {
            return (CraftMetaEnchantedBook) super.clone();
        }
    }

    public static class CraftMetaBook extends CraftMetaItem implements BookMeta {
        Component title;
        Component author;
        List<Component> pages = new ArrayList<>();
        Generation generation;

        @Override
        public Component title() {
            return title;
        }

        @Override
        public Component author() {
            return author;
        }

        @Override
        public List<Component> pages() {
            return Collections.unmodifiableList(pages);
        }

        @Override
        public BookMetaBuilder toBuilder() {
            CraftMetaBook copy = clone();
            return new BookMetaBuilder() {
                @Override
                public BookMetaBuilder title(Component title) {
                    copy.title = title;
                    return this;
                }

                @Override
                public BookMetaBuilder author(Component author) {
                    copy.author = author;
                    return this;
                }

                @Override
                public BookMetaBuilder pages(List<Component> pages) {
                    copy.pages = new ArrayList<>(pages);
                    return this;
                }

                @Override
                public BookMeta build() {
                    return copy.clone();
                }
            };
        }

        @Override
        public void setTitle(String title) {
            this.title = title == null ? null : LEGACY.deserialize(title);
        }

        @Override
        public void setAuthor(String author) {
            this.author = author == null ? null : LEGACY.deserialize(author);
        }

        @Override
        public void setGeneration(Generation generation) {
            this.generation = generation;
        }

        @Override
        public void setPages(List<String> pages) {
            this.pages = new ArrayList<>();
            for (String p : pages) this.pages.add(LEGACY.deserialize(p));
        }

        @Override
        CraftMetaItem copyInto(CraftMetaItem to) {
            if (to instanceof CraftMetaBook b) {
                b.title = title;
                b.author = author;
                b.generation = generation;
                b.pages = new ArrayList<>(pages);
            }
            return super.copyInto(to);
        }

        @Override
        Object[] fields() {
            return new Object[] {super.fields(), title, author, generation, pages};
        }

        @Override
        public CraftMetaBook clone() {
            return (CraftMetaBook) super.clone();
        }
    }

    /** The custom_model_data component (the colours are what the plug-in sets). */
    public static class CraftCustomModelData implements CustomModelDataComponent {
        List<Color> colors = new ArrayList<>();

        CraftCustomModelData copy() {
            CraftCustomModelData c = new CraftCustomModelData();
            c.colors = new ArrayList<>(colors);
            return c;
        }

        @Override
        public void setColors(List<Color> colors) {
            this.colors = new ArrayList<>(colors);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CraftCustomModelData c && colors.equals(c.colors);
        }

        @Override
        public int hashCode() {
            return colors.hashCode();
        }
    }
}
