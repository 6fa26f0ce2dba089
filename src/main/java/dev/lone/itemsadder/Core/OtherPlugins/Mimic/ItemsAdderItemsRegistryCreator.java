/*
 * Adapts ItemsAdder's item registry to Mimic's BukkitItemsRegistry interface under the id "ia", so
 * Mimic can list, build and recognise ItemsAdder items. Lookups go through ItemRegistry and item
 * checks go through CustomItem; isEnabled reports false until ItemsAdder has loaded its items.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Mimic;

import dev.lone.itemsadder.api.ItemsAdder;

import itemsadder.block.CustomItem;
import itemsadder.block.ItemRegistry;

import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.endlesscode.mimic.items.BukkitItemsRegistry;

public class ItemsAdderItemsRegistryCreator implements BukkitItemsRegistry {

  @Override
  public boolean isEnabled() {
    return ItemsAdder.areItemsLoaded();
  }

  @NotNull
  @Override
  public String getId() {
    return "ia";
  }

  @NotNull
  @Override
  public Collection<String> getKnownIds() {
    return ItemRegistry.getInstance().itemsByKey.keySet();
  }

  /**
   * Both payload overloads delegate to getItem(id, amount), with 1 as the default amount.
   */
  @Nullable
  @Override
  public ItemStack getItem(@NotNull String namespacedId_itemsadder, @Nullable Object payload) {
    return getItem(namespacedId_itemsadder, 1);
  }

  @Nullable
  @Override
  public ItemStack getItem(@NotNull String namespacedId_itemsadder, @Nullable Object payload, int amount) {
    return getItem(namespacedId_itemsadder, amount);
  }

  @Nullable
  @Override
  public ItemStack getItem(@NotNull String namespacedId_itemsadder, int amount) {
    var is = ItemRegistry.getInstance().getStack(namespacedId_itemsadder);
    // An unknown id returns null; otherwise the stack's amount is overwritten, so amount 16 yields
    // a stack of 16 whatever amount the registry gave.
    if (is == null)
      return null;
    is.setAmount(amount);
    return is;
  }

  @Nullable
  @Override
  public String getItemId(@NotNull ItemStack item) {
    // Stacks that are not ItemsAdder custom items yield null.
    if (CustomItem.isCustomItem(item)) {
      return CustomItem.getNamespacedId(item);
    }
    return null;
  }

  @Override
  public boolean isItemExists(@NotNull String namespacedId_itemsadder) {
    return ItemRegistry.getInstance().hasItem(namespacedId_itemsadder);
  }

  /**
   * Unlike the overloads above, this stack keeps the amount the registry gives it.
   */
  @Nullable
  @Override
  public ItemStack getItem(@NotNull String namespacedId_itemsadder) {
    return ItemRegistry.getInstance().getStack(namespacedId_itemsadder);
  }

  @Override
  public boolean isSameItem(@NotNull ItemStack item, @NotNull String itemId) {
    return CustomItem.matchesId(item, itemId);
  }
}
