/*
 * Keeps a record of which config hash each custom item had, slot by slot, so that items whose
 * config changed since then can be rebuilt. Records are kept for player inventories, for container
 * blocks and for dropped item entities. Each record is a map from slot to hash, cached as Bukkit
 * metadata under hashKey and also Java-serialized into the holder's persistent data container.
 * Loading reads the metadata first, falls back to the container and caches what it finds. Saving
 * happens on quit, SaveAllEvent, inventory close and item drop. Updating happens on join, data
 * reload, tile-state inventory open and player pickup, where createUpdatedItem builds a fresh
 * stack that keeps the old item's state.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class ItemConfigSyncListener implements Listener {
    /**
     * One key serves both stores: its string form names the metadata entry and the key itself
     * names the persistent data entry, so readers and writers of either store must use this same
     * value.
     */
    private static final NamespacedKey hashKey = new NamespacedKey("itemsadder", "base_items_properties_hashes");

    public ItemConfigSyncListener() {
        EventRegistrar.register(this, Main.getInstance());
    }

    // Player

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerInventory inv = player.getInventory();

        debug(ChatColor.GREEN + "Player joined: " + player.getName() + ", updating inventory...");
        // The player's own persistent container is the fallback source; if neither store has a
        // non-empty map, loadHashes returns null and updateChangedItems does nothing.
        updateChangedItems(inv, loadHashes(inv, player.getPersistentDataContainer()));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        try {
            // savePlayerHashes throws when the holder is not a Player, and serialization can fail;
            // both are logged here so the quit handler itself does not fail.
            savePlayerHashes(player.getInventory());
        } catch (Exception e) {
            PluginLogger.error("Failed to save custom items configs for player: " + player.getName(), e);
        }
    }

    // Block

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onBlockBreak(BlockBreakEvent e){
        // Block metadata is the first place loadHashes and saveInventoryHashes look, so removing
        // it keeps a container later placed at this block from reading or comparing against the
        // broken one's cached map.
        e.getBlock().removeMetadata(hashKey.toString(), Main.getInstance());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onSaveAll(SaveAllEvent event){
        // Each player is saved inside its own try, so one failure is logged and the remaining
        // players are still saved.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                savePlayerHashes(player.getInventory());
            } catch (Exception e) {
                PluginLogger.error("Failed to save custom items configs for player: " + player.getName(), e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onItemsAdderLoad(ItemsAdderLoadDataEvent event) {
        // A data load can change the current config hashes, so every online player's inventory is
        // checked against its stored map right away rather than waiting for the next join.
        for (Player player : Bukkit.getOnlinePlayers()) {
            debug(ChatColor.GREEN + "Reloaded plugin. Player : " + player.getName() + ", updating inventory...");
            PlayerInventory inv = player.getInventory();
            updateChangedItems(inv, loadHashes(inv, player.getPersistentDataContainer()));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onInventoryClose(InventoryCloseEvent event) {
        HumanEntity player = event.getPlayer();
        debug(ChatColor.YELLOW + "Closed inventory: " + player);
        Inventory inv = event.getInventory();

        // A crafting inventory on close stands for the player's own inventory, so the player's
        // inventory is saved rather than the closed one.
        if (inv instanceof CraftingInventory) {
            try {
                savePlayerHashes(player.getInventory());
            } catch (Exception e) {
                PluginLogger.error("Failed to serialize custom items configs for player: " + player.getName(), e);
            }
        } else if (inv.getType() == InventoryType.CHEST) {
            // Entity-held chest inventories are skipped because saveInventoryHashes stores its map
            // on the block at the inventory's location.
            if (inv.getHolder() instanceof Entity || inv.getHolder() instanceof LivingEntity) {
                // this is basically an entity inventory, do nothing extra
                return;
            }
            Location loc = inv.getLocation();
            // saveInventoryHashes throws on a null location, so the check here keeps location-less
            // inventories from reaching it.
            if (loc != null) {
                try {
                    saveInventoryHashes(inv);
                } catch (Exception e) {
                    PluginLogger.error("Failed to serialize custom items configs for block: " + LocationFormatter.formatCoords(loc), e);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private void onInventoryOpen(InventoryOpenEvent event) {
        debug(ChatColor.GREEN + "Opened inventory");
        Inventory inv = event.getInventory();
        TileState tileState = getTileState(inv);
        Location loc = inv.getLocation();
        // Only inventories backed by a tile-state block are updated, because the tile's persistent
        // container is the fallback store passed to loadHashes.
        if (loc != null & tileState != null) {
            debug(ChatColor.GREEN + "TileState found for inventory: " + LocationFormatter.formatCoords(loc) + ", updating inventory...");
            updateChangedItems(inv, loadHashes(inv, tileState.getPersistentDataContainer()));
        }
    }

    // Item Dropping

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onEntityPickup(EntityPickupItemEvent event) {
        // Only player pickups are handled; other entities pick up the item without any hash check.
        if (!(event.getEntity() instanceof Player)) return;

        ItemStack item = event.getItem().getItemStack();
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
        if (customItem != null) {
            // A dropped item's map holds at most one entry, under key 0, as written by
            // saveItemHashes at drop time.
            Map<Integer, Long> config = loadItemHashes(event.getItem());
            if (config != null) {
                @Nullable Long bId = config.get(0);
                if (bId != null) {
                    debug(ChatColor.GREEN + "Updating item: " + customItem.getNamespacedID() + " with hash: " + bId);
                    // updateItem compares this stored hash with the item's current config hash and
                    // replaces the entity's stack only when they differ.
                    updateItem(event.getItem(), bId);
                } else {
                    debug(ChatColor.YELLOW + "No previous data found for item: " + customItem.getNamespacedID());
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onPlayerDropItem(PlayerDropItemEvent event) {
        try {
            // Recording the hash at drop time lets onEntityPickup tell whether the config changed
            // while the item lay on the ground.
            saveItemHashes(event.getItemDrop());
        } catch (Exception e) {
            PluginLogger.warn( "Failed to save custom items configs for dropped item: " + event.getItemDrop().getItemStack(), e);
        }
    }

    /**
     * Scans every slot from 0 to size minus one and records the current config hash of each slot
     * holding a registered custom item with a config; other slots get no entry, so the map may be
     * empty. For example, a custom item with hash 42 in slot 3 yields {3=42}.
     */
    private static Map<Integer, Long> collectHashes(Inventory inv) {
        Map<Integer, Long> config = new HashMap<>();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);

            if (customItem != null && customItem.getItemConfig() != null)
            {
                Long bId = customItem.getItemConfigHash();

                debug( i + " - Hash: " + bId);
                config.put(i, bId);
            }
        }
        return config;
    }

    /**
     * Same as collectHashes for a single dropped stack: the map is either empty or holds one entry
     * under key 0.
     */
    private static Map<Integer, Long> collectItemHash(Item item) {
        Map<Integer, Long> config = new HashMap<>();
        ItemStack itemStack = item.getItemStack();
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);

        if (customItem != null && customItem.getItemConfig() != null) {
            Long bId = customItem.getItemConfigHash();

            debug( " - Hash: " + bId);
            config.put(0, bId);
        }
        return config;
    }


    @Nullable
    private static Map<Integer, Long> getStoredHashes(Metadatable metadatable) {
        // Only the first metadata value is used; null is returned when there is none or when its
        // value is not a Map, and the unchecked cast relies on only slot-to-hash maps being stored
        // under this key.
        List<MetadataValue> cached_data = metadatable.getMetadata(hashKey.toString());
        if (cached_data.isEmpty())
            return null;
        MetadataValue data = cached_data.getFirst();
        //noinspection unchecked
        if (data != null && data.value() instanceof Map) {
            return (Map<Integer, Long>) data.value();
        }
        return null;
    }

    // read serialized hashes from persistent data container
    @Nullable
    private static Map<Integer, Long> readStoredHashes(PersistentDataContainer container) {
        // Returns null in three cases: no entry, bytes that fail to deserialize (logged), or an
        // empty map. Callers therefore treat an empty record the same as a missing one.
        byte[] serialized_hashes = container.get(hashKey, PersistentDataType.BYTE_ARRAY);
        if (serialized_hashes == null) {
            debug(ChatColor.DARK_GRAY + "CustomItemsConfigs is null");
            return null;
        }
        Map<Integer, Long> config;
        try {
            config = deserialize(serialized_hashes);
        } catch (Exception e) {
            PluginLogger.error("Failed to deserialize custom items configs", e);
            return null;
        }
        if (config.isEmpty()) {
            debug("CustomItemsConfigs is empty");
            return null;
        }
        return config;
    }

    @Nullable
    private static Map<Integer, Long> loadHashes(Inventory inv, PersistentDataContainer tile_data) {
        Location loc = inv.getLocation();

        // first look into metadata as a cached value
        Map<Integer, Long> config = null;
        if (inv instanceof PlayerInventory && (((PlayerInventory) inv).getHolder() instanceof Player)) {
            // Player Inventory holder
            Player player = (Player) ((PlayerInventory) inv).getHolder();
            config = getStoredHashes(player);
        } else if (loc != null) {
            // Block Inventory holder
            Block blk = loc.getBlock();
            config = getStoredHashes(blk);
        }

        // metadata empty? look into the persistent tile data container
        if (config == null) {
            config = readStoredHashes(tile_data);
            // Nothing is cached when the container has no usable map, so the next load reads the
            // container again.
            if (config == null) return null;

            // cache the result
            if (inv instanceof PlayerInventory && (((PlayerInventory) inv).getHolder() instanceof Player)) {
                Player player = (Player) ((PlayerInventory) inv).getHolder();
                player.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), config));
            } else if (loc != null) {
                Block blk = loc.getBlock();
                blk.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), config));
            } else {
                // With neither a player holder nor a location, the map is still returned for this
                // call but not cached.
                debug( "CustomItemsConfigs is not saved, no location or holder found");
            }
        }
        return config;
    }

    /**
     * Same two-level lookup as loadHashes, using the item entity as both the metadata holder and
     * the persistent container.
     */
    @Nullable
    private static Map<Integer, Long> loadItemHashes(Item item) {
        // first look into metadata as a cached value
        Map<Integer, Long> config = getStoredHashes(item);

        // metadata empty? look into the persistent data container
        if (config == null) {
            config = readStoredHashes(item.getPersistentDataContainer());
            if (config == null) return null;

            // store the cached value again
            item.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), config));
        }
        return config;
    }

    /**
     * Precondition: the inventory has a location, otherwise a RuntimeException is thrown.
     */
    private static void saveInventoryHashes(Inventory inv) {
        Location loc = inv.getLocation();
        if (loc == null) {
            throw new RuntimeException("Inventory location is null, cannot save custom items configs");
        } else {
            Map<Integer, Long> new_config = collectHashes(inv);

            // config unchanged? skip updating
            if (!hashesChanged(getStoredHashes(loc.getBlock()), new_config)) return;

            // if changed, store mapping in the metadata
            Block block = loc.getBlock();
            block.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), new_config));

            // also store mapping in the persistent data
            TileState tileState = getTileState(inv);
            try {
                if (tileState == null)  throw new RuntimeException("TileState is null!");
                // getState returns a snapshot, so the container change only reaches the world
                // through update(true, false), which forces the write and applies no physics.
                tileState.getPersistentDataContainer().set(hashKey, PersistentDataType.BYTE_ARRAY, serialize(new_config));
                tileState.update(true, false);
            } catch (Exception e) {
                PluginLogger.error("Failed to serialize custom items configs for block: " + LocationFormatter.formatCoords(loc), e);
            }
        }
    } 

    /**
     * Throws unless the holder is a Player. Otherwise it writes the current slot map to the
     * player's metadata and persistent container, and only when hashesChanged reports a difference
     * from the cached metadata.
     */
    private static void savePlayerHashes(PlayerInventory inv) {
        HumanEntity player_holder = inv.getHolder();
        if (!(player_holder instanceof Player)) {
            throw new RuntimeException("Inventory holder is null or not a player, cannot save custom items configs");
        } else {
            Map<Integer, Long> new_config = collectHashes(inv);

            // config unchanged? skip updating
            if (!hashesChanged(getStoredHashes(player_holder), new_config)) return;

            // if changed, store mapping in the metadata
            player_holder.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), new_config));

            // also store mapping in the persistent data
            player_holder.getPersistentDataContainer()
                    .set(hashKey, PersistentDataType.BYTE_ARRAY, serialize(collectHashes(inv)));
        }
    }

    /**
     * Unlike the inventory savers, this always writes both stores without comparing, and writes an
     * empty map when the stack is not a custom item with a config.
     */
    private static void saveItemHashes(Item item) {
        Map<Integer, Long> new_config = collectItemHash(item);

        // store mapping in the metadata
        item.setMetadata(hashKey.toString(), new FixedMetadataValue(Main.getInstance(), new_config));

        // also store mapping in the persistent data
        item.getPersistentDataContainer().set(hashKey, PersistentDataType.BYTE_ARRAY, serialize(collectItemHash(item)));
    }

    /**
     * With no earlier map or an empty one, the result is always true. Otherwise it is plain map
     * equality: previous {0=5} against new {0=5} gives false, while against {0=6} or {} it gives
     * true.
     */
    private static boolean hashesChanged(Map<Integer, Long> prev_config, Map<Integer, Long> new_config) {
        if (prev_config != null && !prev_config.isEmpty()) {
            if (!prev_config.equals(new_config)) {
                return true; // config changed, update inventory
            }
            debug("CustomItemsConfigs is the same, skipping update");
            return false;
        }
        return true;
    }

    /**
     * For each slot with a custom item that has a config, the stored hash for that slot is
     * compared with the current one, and a missing slot entry counts as null. For example, stored
     * {2=100} with slot 2 now hashing to 120 rebuilds slot 2, and a custom item in slot 5 with no
     * entry is rebuilt too unless its current hash is also null. A null rebuild result leaves the
     * slot untouched.
     */
    private static void updateChangedItems(Inventory inv, Map<Integer, Long> config) {
        if (config == null || config.isEmpty()) {
            debug("CustomItemsConfigs is empty");
            return;
        }

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack itemstack = inv.getItem(i);
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemstack);

            if (customItem != null && customItem.getItemConfig() != null)
            {
                Long yamlID = null;
                Long bId = customItem.getItemConfigHash();
                if (config.containsKey(i)) {
                    yamlID = config.get(i);
                }

                if (!Objects.equals(yamlID, bId)) {
                    debug(ChatColor.YELLOW + "" + i + " - Prev " + yamlID + " | New " + bId + " - UPDATED");
                    ItemStack newItem = createUpdatedItem(itemstack);
                    if (newItem != null) {
                        inv.setItem(i, newItem);
                    }
                } else {
                    debug(ChatColor.DARK_GRAY + "" + i + " - Prev " + yamlID + " | New " + bId + " - NO CHANGE");
                }
            }
        }
    }

    /**
     * Dropped-item counterpart of updateChangedItems: a null stored hash or a non-custom stack
     * means no change, and a null result from createUpdatedItem leaves the entity's stack as it
     * was.
     */
    private static void updateItem(Item item, @Nullable Long yamlID) {
        if (yamlID == null) {
            debug(ChatColor.YELLOW + "Stored YAML hash is null, skipping update for item: " + item.getItemStack());
            return;
        }
        ItemStack itemstack = item.getItemStack();
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemstack);
        if (customItem == null) {
            return;
        }
        if (customItem.getItemConfig() != null) {
            @Nullable Long bId = customItem.getItemConfigHash();

            if (!Objects.equals(yamlID, bId)) {
                debug(ChatColor.YELLOW + "" + "- Prev " + yamlID + " | New " + bId + " - UPDATED");
                ItemStack itemStack = createUpdatedItem(itemstack);
                if (itemStack == null) {
                    return;
                }
                item.setItemStack(itemStack);
            } else {
                debug(ChatColor.DARK_GRAY + " - Prev " + yamlID + " | New " + bId + " - NO CHANGE");
            }
        }
    }


    @Nullable
    public static ItemStack createUpdatedItem(ItemStack itemStack) {
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        if (customItem == null) {
            return null;
        }

        if (hasOverrideAutoUpdate(itemStack)) {
            return null;
        }

        ItemUpdateRules update_rules = customItem.getUpdateRules();
        if (update_rules == null) {
            debug("Item " + customItem.getNamespacedID() + " is not enabled for updates, skipping.");
            return null;
        }

        ItemMeta oldMeta = itemStack.getItemMeta();

        ItemStack newItem = customItem.createItemStack();
        newItem.setAmount(itemStack.getAmount());

        // Prevent Durability Reset on update (or damaged baseitems to full durability)
        if (CustomItem.hasDurability(itemStack)) {
            CustomItem.setMaxDurability(newItem, CustomItem.getMaxDurability(itemStack));
            int oldCurrentDurability = CustomItem.getDurability(itemStack);
            int newCustomItemMaxDurability = CustomItem.getMaxDurability(newItem);
            int newCurrentDurability = (int) Math.ceil(((double) oldCurrentDurability / CustomItem.getMaxDurability(itemStack)) * newCustomItemMaxDurability);
            CustomItem.setDurability(newItem, newCurrentDurability);

        } else if (ItemUtils.isDamageable(itemStack)) {
            // Plain damageable items take the old damage and max unchanged.
            CustomItem.setDurability(newItem, CustomItem.getDurability(itemStack));
            CustomItem.setMaxDurability(newItem, CustomItem.getMaxDurability(itemStack));
        }

        ItemMeta newMeta = newItem.getItemMeta();
        PersistentDataContainer oldData = oldMeta.getPersistentDataContainer();
        PersistentDataContainer newData = newMeta.getPersistentDataContainer();
        // With replace set to true, keys in the old stack's persistent data overwrite the same
        // keys on the new stack.
        oldData.copyTo(newData, true);

        if (oldMeta.hasDisplayName()) {
            try {
                // A display-name failure is reported but does not stop the update; the stack keeps
                // its config name.
                newMeta.displayName(oldMeta.displayName());
                newItem.setItemMeta(newMeta);
            } catch (Exception e) {
                PluginLogger.reportError(null, "Failed to set display name on item: " + newItem, e);
            }
        }

        // enchantment processing
        if (customItem.isBlockAllEnchants()) {
            newMeta.removeEnchantments();
        } else if (update_rules.getEnchantmentMode() == EnchantmentMode.MERGE) {
            for (Map.Entry<Enchantment, Integer> oldEntry : oldMeta.getEnchants().entrySet()) {
                Enchantment oldEnchant = oldEntry.getKey();
                int oldEnchantLvl = oldEntry.getValue();
                if (customItem.getBlockedEnchants() != null && customItem.getBlockedEnchants().contains(oldEnchant)) continue;
                newMeta.addEnchant(oldEnchant, oldEnchantLvl, true);
            }
        } else if (update_rules.getEnchantmentMode() == EnchantmentMode.REPLACE) {
            newMeta.removeEnchantments();
            for (Map.Entry<Enchantment, Integer> newEntry : customItem.getEnchants().entrySet()) {
                newMeta.addEnchant(newEntry.getKey(), newEntry.getValue(), true);
            }
        }

        // The anvil repair cost is carried over only when both metas support it and the old one
        // has a cost set.
        if (oldMeta instanceof Repairable && newMeta instanceof Repairable) {
            if (((Repairable) oldMeta).hasRepairCost()) {
                ((Repairable) newMeta).setRepairCost(((Repairable) oldMeta).getRepairCost());
                newItem.setItemMeta((Repairable) newMeta);
            }
        }

        // getItemMeta hands out a copy, so this final set is what applies the enchantment changes
        // made after the earlier setItemMeta calls.
        newItem.setItemMeta(newMeta);
        return newItem;
    }


    @Nullable
    private static TileState getTileState(Inventory inv) {
        if (inv.getLocation() == null) return null;
        BlockState blockState = inv.getLocation().getBlock().getState();
        if (blockState instanceof TileState)
        {
            return (TileState) blockState;
        }
        return null;
    }


    /**
     * Lets a click merge two stacks of one custom item that Bukkit does not count as similar. Both
     * stacks must be the same material, stackable and not full. Both must have custom items with
     * the same namespaced ID, and the update rules must allow the fix whenever both stacks have
     * rules. The slot item must lack the override flag while the cursor item has it, and the
     * adapter must call the two similar.
     */
    public static void handleStacking(InventoryClickEvent event) {
        ItemStack cursorItem = event.getCursor();
        ItemStack currentItem = event.getCurrentItem();
        if (ItemUtils.isEmptyStack(currentItem) || ItemUtils.isEmptyStack(cursorItem)) {
            return;
        }
        if (currentItem.getType() != cursorItem.getType()) {
            return;
        }
        if (currentItem.isSimilar(cursorItem)) {
            return;
        }
        int maxStackA = ItemUtils.getMaxStackSize(currentItem);
        int maxStackB = ItemUtils.getMaxStackSize(cursorItem);
        if (maxStackA > 1 && maxStackB > 1) {
            if (maxStackA != currentItem.getAmount() && maxStackB != cursorItem.getAmount()) {
                CustomItem customStackA = ItemRegistry.getInstance().getCustomItem(currentItem);
                CustomItem customStackB = ItemRegistry.getInstance().getCustomItem(cursorItem);
                if (customStackA == null || customStackB == null) {
                    return;
                }

                // When either stack has no update rules this check is skipped and the merge may go
                // on.
                if (customStackB.getUpdateRules() != null && customStackA.getUpdateRules() != null) {
                    if (!customStackA.getUpdateRules().isFixUnstackableItemsOnClick() || !customStackB.getUpdateRules().isFixUnstackableItemsOnClick()) {
                        return;
                    }
                }
                if (!customStackA.getNamespacedID().equals(customStackB.getNamespacedID())) {
                    return;
                }
                if (hasOverrideAutoUpdate(currentItem) || !hasOverrideAutoUpdate(cursorItem)) {
                    return;
                }

                ItemStack item1;
                ItemStack item2;
                // item1 is the stack matching the current config form, the slot item if it matches
                // and otherwise the cursor item; it is the one kept in the slot.
                if (customStackA.isSimilar(currentItem)) {
                    item1 = currentItem;
                    item2 = cursorItem;
                } else {
                    item1 = cursorItem;
                    item2 = currentItem;
                }

                if (!ItemAdapterHolder.getAdapter().isSimilarItem(currentItem, cursorItem)) {
                    return;
                }

                // The vanilla click is cancelled so the manual merge below is the only change to
                // slot and cursor.
                event.setCancelled(true);
                int totalItem = item1.getAmount() + item2.getAmount();
                // For example, 20 and 10 with a max of 64 give 30 in the slot and an empty cursor.
                if (totalItem <= ItemUtils.getMaxStackSize(item1)) {
                    event.setCursor(null);
                    item1.setAmount(totalItem);
                    event.setCurrentItem(item1);
                    debug("Stacked items: " + customStackA.getNamespacedID() + " x" + item1.getAmount());
                } else {
                    // Overflow fills item1 to its own max and leaves the rest on the
                    // cursor. For example, maxes of 64 with 40 + 30 give 64 in the slot and 6 on
                    // the cursor.
                    item1.setAmount(ItemUtils.getMaxStackSize(item1));
                    item2.setAmount(totalItem - ItemUtils.getMaxStackSize(item1));
                    event.setCurrentItem(item1);
                    event.setCursor(item2);
                    debug("Stacked items: " + customStackA.getNamespacedID() + " x" + item1.getAmount() + " and " + customStackB.getNamespacedID() + " x" + cursorItem.getAmount());
                }
            }
        }
    }

    /**
     * Writes the map with standard Java object serialization. Any failure, checked or not, is
     * rethrown unchecked through sneakyThrow.
     */
    public static byte[] serialize(Map<Integer, Long> config) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(config);
            objectOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable thrown) {
            try {
                throw thrown;
            } catch (Throwable rethrown) {
                throw sneakyThrow(rethrown);
            }
        }
    }

    /**
     * Reverses serialize: a non-Map object fails the cast here, but key and value types are not
     * checked. Failures are rethrown unchecked, and readStoredHashes catches them as Exception.
     */
    public static Map<Integer, Long> deserialize(byte[] data) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            //noinspection unchecked
            return (Map<Integer, Long>) objectInputStream.readObject();
        } catch (Throwable thrown) {
            try {
                throw thrown;
            } catch (Throwable rethrown) {
                throw sneakyThrow(rethrown);
            }
        }
    }

    /**
     * Works on the stack's "itemsadder" NBT compound and does nothing when it is absent. True sets
     * the flag, while false or null removes the key, so hasOverrideAutoUpdate then reads false.
     */
    public static void setOverrideAutoUpdate(ItemStack itemStack, @Nullable Boolean override) {
        NItem nItem = new NItem(itemStack);
        NCompound nCompound = nItem.getCompound("itemsadder");
        if (nCompound == null) return;
        if (override != null && override) {
            nCompound.setBoolean("override_auto_update", true);
        } else {
            nCompound.remove("override_auto_update");
        }
        nItem.save();
    }

    /**
     * False when the compound or the key is missing; otherwise the stored boolean decides.
     */
    public static boolean hasOverrideAutoUpdate(ItemStack itemStack) {
        NItem nItem = new NItem(itemStack);
        NCompound nCompound = nItem.getCompound("itemsadder");
        if (nCompound == null) return false;
        if (nCompound.hasKey("override_auto_update")) {
            return nCompound.getBoolean("override_auto_update");
        }
        return false;
    }

    /**
     * Null or empty input gives 0. Otherwise the string's bytes in the platform default charset
     * are fed to a streaming xxHash64 with seed 0 in chunks of up to 8192 bytes, so 20000 bytes go
     * in as 8192, 8192 and 3616. try-with-resources closes the hasher.
     */
    public static long xxHash64(String data) {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        byte[] bytes = data.getBytes();
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        try (StreamingXXHash64 hasher = XXHashFactory.fastestInstance().newStreamingHash64(0)) {
            int offset = 0;
            int remaining = bytes.length;
            while (remaining > 0) {
                int len = Math.min(buffer.length, remaining);
                System.arraycopy(bytes, offset, buffer, 0, len);
                hasher.update(buffer, 0, len);
                offset += len;
                remaining -= len;
            }
            return hasher.getValue();
        }
    }

    // debug output is disabled
    private static void debug(String message) {
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets any Throwable leave without a throws clause, and the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
