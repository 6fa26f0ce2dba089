/*
 * Static helpers that let scripts check, set, give and remove items on a player by namespaced ID,
 * CustomStack or Material, and find the block or entity the player is looking at. Lookups go
 * through ItemRegistry; giveItem and removeItem fall back to a vanilla Material when the ID names
 * no custom item, while setHeld does not.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.api.CustomStack;

import itemsadder.block.CustomItem;
import itemsadder.block.RemoveItemCommand;
import itemsadder.block.ItemRegistry;
import itemsadder.block.ItemUtils;
import itemsadder.block.PlayerRayTrace;
import itemsadder.block.TraceTarget;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused"})
public class PlayerUtils {
    // Both the held stack and the ID must resolve to custom items before matches is called, so a
    // vanilla item in hand or an unknown ID gives false.
    public static boolean isHeld(Player player, String namespacedId) {
        ItemStack itemStack = player.getItemInHand();
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        if (customItem == null) return false;
        CustomItem targetCustomItem = ItemRegistry.getInstance().getItem(namespacedId);
        if (targetCustomItem == null) return false;
        return targetCustomItem.matches(customItem);
    }

    // The CustomStack is compared through its internal item, using the same matches call as the ID
    // overload.
    public static boolean isHeld(Player player, CustomStack customStack) {
        ItemStack itemStack = player.getItemInHand();
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        if (customItem == null) return false;
        return customItem.matches(customStack.internal());
    }

    // Only the material is compared, so a custom item whose stack uses that material also counts.
    public static boolean isHeld(Player player, Material material) {
        return player.getItemInHand().getType() == material;
    }

    // setHeld
    public static boolean setHeld(Player player, String namespacedId) {
        // Only custom IDs are accepted; an unknown ID returns false and leaves the hand unchanged.
        CustomItem customItem = ItemRegistry.getInstance().getItem(namespacedId);
        if (customItem == null) return false;
        player.getInventory().setItemInHand(customItem.toItemStack());
        return true;
    }

    // give
    public static boolean giveItem(Player player, String namespacedId) {
        CustomItem customItem = ItemRegistry.getInstance().getItem(namespacedId);
        if (customItem == null) {
            // matchMaterial lets a vanilla name such as diamond or minecraft:diamond stand in when
            // no custom item has the ID; either way a single item is given.
            Material material = Material.matchMaterial(namespacedId);
            // Fail if string is not a Minecraft item
            if (material == null) return false;
            // Fail if the item contrary to a custom item is AIR
            if (material == Material.AIR) return false;
            ItemUtils.giveItem(player, new ItemStack(material));
        } else ItemUtils.giveItem(player, customItem.toItemStack());
        return true;
    }

    // remove
    public static boolean removeItem(Player player, String namespacedId) {
        CustomItem customItem = ItemRegistry.getInstance().getItem(namespacedId);
        ItemStack itemStack;
        if (customItem == null) {
            // The ID is resolved as in giveItem, giving a one-item stack that removeItems matches
            // against.
            Material material = Material.matchMaterial(namespacedId);
            // Fail if string is not a Minecraft item
            if (material == null) return false;
            // Fail if the item contrary to a custom item is AIR
            if (material == Material.AIR) return false;
            itemStack = new ItemStack(material);
        } else itemStack = customItem.toItemStack();
        return RemoveItemCommand.removeItems(player, itemStack) > 0;
    }

    /*
           Return the actual block the player is looking at
           Will not return blocks behind blocks
     */
    public static Block blockInFront(Player player) {
        // The default reach is 8 blocks, the same as entityInFront.
        return blockInFront(player, 8);
    }

    // getTargetBlockExact returns null when no block lies within distance, so callers must check
    // the result.
    public static Block blockInFront(Player player, int distance) {
        return player.getTargetBlockExact(distance);
    }

    public static @Nullable Entity entityInFront(Player player) {
        return entityInFront(player, 8);
    }

    public static @Nullable Entity entityInFront(Player player, int distance) {
        PlayerRayTrace rayTrace = PlayerRayTrace.create(player, distance, 0.02D);
        // The trace must succeed and report a hit entity before getHitEntity is called; otherwise
        // null is returned.
        if (rayTrace.trace(TraceTarget.ENTITY) && rayTrace.hasHitEntity())
            return rayTrace.getHitEntity();
        else
            return null;
    }
}
