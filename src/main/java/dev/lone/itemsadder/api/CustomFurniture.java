package dev.lone.itemsadder.api;

import itemsadder.block.FurnitureEntity;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A furniture spawned in the world: the entity that shows it and the item it was placed from.
 */
public class CustomFurniture {
    private final Entity entity;

    private CustomFurniture(Entity entity) {
        this.entity = entity;
    }

    /**
     * Null when the entity is not a furniture.
     */
    @Nullable
    public static CustomFurniture byAlreadySpawned(Entity entity) {
        return entity != null && FurnitureEntity.isFurniture(entity) ? new CustomFurniture(entity) : null;
    }

    /**
     * A copy of the item the entity shows (helmet, frame item or display item).
     */
    @Nullable
    public ItemStack getItemStack() {
        ItemStack item = switch (entity) {
            case ArmorStand armorStand -> armorStand.getHelmet();
            case ItemFrame itemFrame -> itemFrame.getItem();
            case ItemDisplay itemDisplay -> itemDisplay.getItemStack();
            default -> null;
        };
        return item == null ? null : item.clone();
    }
}
