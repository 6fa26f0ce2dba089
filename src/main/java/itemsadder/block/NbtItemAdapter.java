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
    void sendMessage(Player player, Component component);

    int getHeldSlot(Player player);

    String getMaterialId(Material material);

    void setCustomId(ItemStack item, String customId);

    Double getAttributeValue(ItemStack item);

    void setNbtString(NItem nitem, String nbt);

    ItemStack copyItem(ItemStack item);

    void copyData(@NotNull ItemStack from, @NotNull ItemStack to);

    void setCustomItemData(ItemStack item, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String consumeSound, @Nullable Boolean hasParticles, @Nullable List sideEffects);

    void clearCustomData(ItemStack item);

    boolean isSimilarItem(ItemStack item1, ItemStack item2);

    default void setCustomFloat(ItemStack item, float value, String id) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default boolean hasCustomModel(ItemStack item) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setEquipmentData(ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey model, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List<EntityType> allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean equipOnInteract) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setItemKey(ItemStack item, @Nullable NamespacedKey itemId) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setFontKey(ItemStack item, @Nullable NamespacedKey font) {
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    default void setItemName(ItemStack item, String name) {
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
}
