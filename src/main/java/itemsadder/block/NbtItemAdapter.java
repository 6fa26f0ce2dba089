package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version-specific item access, created through NmsProvider. The defaults cover what older
 * server versions have no implementation of.
 */
public interface NbtItemAdapter {
    default int getHeldSlot(Player player) {
        return player.getInventory().getHeldItemSlot();
    }

    // Each version's adapter implements one member of each pair below (getMaterialId or
    // getNmsItemName, and so on); the other one delegates to it.
    default String getMaterialId(Material material) {
        return getNmsItemName(material);
    }

    default void setCustomId(ItemStack item, String customId) {
    }

    Double getAttributeValue(ItemStack item);

    default void setNbtString(NItem nitem, String nbt) {
        applyNbt(nitem, nbt);
    }

    ItemStack copyItem(ItemStack item);

    default void copyData(@NotNull ItemStack from, @NotNull ItemStack to) {
        mergeCustomData(from, to);
    }

    default void setCustomItemData(ItemStack item, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String consumeSound, @Nullable Boolean hasParticles, @Nullable List sideEffects) {
        setConsumable(item, nutrition, saturation, canAlwaysEat, consumeSeconds, animation, consumeSound, hasParticles, sideEffects);
    }

    void clearCustomData(ItemStack item);

    default boolean isSimilarItem(ItemStack item1, ItemStack item2) {
        return isSameCustomItem(item1, item2);
    }

    default void setUseCooldown(ItemStack item, float seconds, String group) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default boolean hasCustomModel(ItemStack item) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setEquipmentData(ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey model, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List<EntityType> allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setItemKey(ItemStack item, @Nullable NamespacedKey itemId) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setFontKey(ItemStack item, @Nullable NamespacedKey font) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setColor(ItemStack item, Color color) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    /** A copy of the stack as the server's own item stack. */
    default ItemStack adapt(ItemStack item) {
        return copyItem(item);
    }

    default void hideAttributes(ItemStack item) {
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
    }

    /** Versions without an implementation leave the head without the texture. */
    default void setSkullTexture(ItemStack head, String texture) {
    }

    // The members below are named as the newest version's adapter names them; the other versions
    // reach the same through the methods above.

    default void updateInventoryTitle(Player player, Component title) {
    }

    default int getOpenContainerId(Player player) {
        return 0;
    }

    default String getNmsItemName(Material material) {
        return getMaterialId(material);
    }

    default void applyNbt(NItem nItem, String json) {
        setNbtString(nItem, json);
    }

    default void mergeCustomData(@NotNull ItemStack source, @NotNull ItemStack target) {
        copyData(source, target);
    }

    default void setConsumable(ItemStack item, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String sound, @Nullable Boolean hasParticles, @Nullable List effects) {
        setCustomItemData(item, nutrition, saturation, canAlwaysEat, consumeSeconds, animation, sound, hasParticles, effects);
    }

    default void setEquippable(ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey model, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        setEquipmentData(item, slot, model, equipSound, cameraOverlay, allowedEntities, dispensable, swappable, damageOnHurt, glider);
    }

    /** Versions without an implementation leave the item without the song. */
    default void setJukeboxSong(ItemStack item, @Nullable NamespacedKey song) {
    }

    default boolean isSameCustomItem(ItemStack item1, ItemStack item2) {
        return CustomItem.matches(item1, item2);
    }

    default void setItemModel(ItemStack item, String model) {
        setItemKey(item, NamespacedKey.fromString(model));
    }

    default void setCustomModelColor(ItemStack item, Color color) {
        setColor(item, color);
    }
}
