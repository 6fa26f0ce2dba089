// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView openMerchant(Merchant merchant, boolean force);

    void closeInventory();

    ItemStack getItemInHand();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    void setCooldown(ItemStack item, int ticks);

    void setCooldown(Material material, int ticks);

    int discoverRecipes(java.util.Collection<org.bukkit.NamespacedKey> recipes);

    GameMode getGameMode();

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    java.util.Set<org.bukkit.NamespacedKey> getDiscoveredRecipes();
}
