// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    Component displayName();

    void displayName(Component displayName);

    boolean hasItemName();

    Component itemName();

    void itemName(Component name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    void setLoreComponents(List<Component> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    CustomModelDataComponent getCustomModelDataComponent();

    void setCustomModelDataComponent(CustomModelDataComponent customModelData);

    boolean hasItemModel();

    void setItemModel(NamespacedKey itemModel);

    void setEnchantmentGlintOverride(Boolean override);

    void setFireResistant(boolean fireResistant);

    void setHideTooltip(boolean hideTooltip);

    void setTooltipStyle(NamespacedKey tooltipStyle);

    boolean hasMaxStackSize();

    int getMaxStackSize();

    void setMaxStackSize(Integer max);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment ench);

    int getEnchantLevel(Enchantment ench);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment ench);

    void removeEnchantments();

    void addItemFlags(ItemFlag... itemFlags);

    void removeItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    void setUnbreakable(boolean unbreakable);

    boolean hasAttributeModifiers();

    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    ItemMeta clone();
}
