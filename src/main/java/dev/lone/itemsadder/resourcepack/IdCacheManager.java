/*
 * Hands out numeric ids for custom items and blocks and keeps them in one YAML cache per id kind,
 * so each namespace:id keeps its number across reloads. init must run before the other methods,
 * because it creates the ConfigFile fields that the allocators, counters and cleaners all read.
 * allocateBlockId and allocateCustomModelData pick a free value in a kind's range and record it
 * only in memory, and saveAll writes the caches to disk. registerCustomModelData saves at once.
 * Customized blockstate ids, added through putCustomizedBlockstate, are kept out of the note-block
 * range, and the clean methods drop cache entries that no longer match the item registry.
 */
package dev.lone.itemsadder.resourcepack;

import dev.lone.itemsadder.Main;

import itemsadder.block.PathUtils;
import itemsadder.block.ConfigFile;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.PlacedCustomBlock;
import itemsadder.block.CustomItem;
import itemsadder.block.ItemRegistry;
import itemsadder.block.PluginLogger;
import itemsadder.block.RealBlockType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;

public class IdCacheManager {

    /**
     * Every constructor call sets this, so getInstance returns the manager built most recently.
     */
    private static IdCacheManager instance;
    private final ItemRegistry itemRegistry;
    public ConfigFile itemsIdsCache;
    public ConfigFile realBlocksIdsCache;
    public ConfigFile realBlocksNoteIdsCache;
    public ConfigFile realTransparentBlocksIdsCache;
    public ConfigFile realWireIdsCache;
    public ConfigFile customFiresIdsCache;
    /**
     * Maps note-block ids already taken by the customized blockstates file to that file's entry
     * text. REAL_NOTE allocation skips these ids and reassigns cached blocks that collide with
     * them, so the map must be filled before blocks are allocated.
     */
    public final Map<Integer, String> customizedBlockstateIds = new HashMap<>();

    /**
     * These are snapshots filled by logUsageStats, and the get...Count methods return 0 until it
     * has run.
     */
    private int usedRealBlocks;
    private int usedRealNoteBlocks;
    private int usedRealTransparentBlocks;
    private int usedRealWireBlocks;
    private int usedFireBlocks;

    public IdCacheManager() {
        instance = this;
        itemRegistry = ItemRegistry.getInstance();
    }

    public static IdCacheManager getInstance() {
        if (instance == null) {
            instance = new IdCacheManager();
        }
        return instance;
    }

    // Reads caches from files
    public void init() {
        Main main = Main.getInstance();
        // Only the items cache passes a custom path separator, '~'. Its keys are material sections
        // whose namespace:id children are joined to the material by getPathSeparator().
        itemsIdsCache = new ConfigFile(main, true, "storage/items_ids_cache.yml", false, false, '~');
        realBlocksIdsCache = new ConfigFile(main, true, "storage/real_blocks_ids_cache.yml", false, false);
        realBlocksNoteIdsCache = new ConfigFile(main, true, "storage/real_blocks_note_ids_cache.yml", false, false);
        realTransparentBlocksIdsCache = new ConfigFile(main, true, "storage/real_transparent_blocks_ids_cache.yml", false, false);
        realWireIdsCache = new ConfigFile(main, true, "storage/real_wire_ids_cache.yml", false, false);
        customFiresIdsCache = new ConfigFile(main, true, "storage/custom_fires_ids_cache.yml", false, false);
    }

    /**
     * Refreshes the five count snapshots from the caches, then logs block id and font image usage.
     * The counts are numbers of cache keys, so entries left by removed blocks still count until a
     * clean runs.
     */
    public void logUsageStats() {

        // Used blocks IDs
        usedRealBlocks = countRealBlocks();
        usedRealTransparentBlocks = countRealTransparentBlocks();
        usedRealNoteBlocks = countRealNoteBlocks();
        usedRealWireBlocks = countRealWireBlocks();
        usedFireBlocks = countFireBlocks();

        // Used font images
        int usedItemsCount = itemRegistry.packGenerator.getCachedSymbolCount();

        if (ItemsAdderSettings.anyCustomBlockEnabled()) {
            // Counts custom blocks whose placed model is flagged. This number is only logged and
            // never stored.
            int customizedStatesBlocks = 0;
            for (PlacedCustomBlock customBlockItem : (java.util.LinkedHashSet<PlacedCustomBlock>) ItemRegistry.getInstance().customBlocks) {
                if (customBlockItem.placedModel != null && customBlockItem.placedModel.isFlagged()) {
                    customizedStatesBlocks++;
                }
            }

            PluginLogger.log(ChatColor.GRAY + "Used Blocks IDs:");
            // Each line appears only when its block kind is enabled, and the totals after the
            // slash are fixed text.
            if (ItemsAdderSettings.mushroomBlocksEnabled)
                PluginLogger.log(ChatColor.GRAY + " - REAL " +
                        ChatColor.AQUA + usedRealBlocks +
                        ChatColor.GRAY + "/" +
                        ChatColor.AQUA + "188");

            if (ItemsAdderSettings.noteBlocksEnabled)
                PluginLogger.log(ChatColor.GRAY + " - REAL_NOTE " +
                        ChatColor.AQUA + usedRealNoteBlocks +
                        ChatColor.GRAY + "/" +
                        ChatColor.AQUA + "750");

            if (ItemsAdderSettings.chorusBlocksEnabled)
                PluginLogger.log(ChatColor.GRAY + " - REAL_TRANSPARENT " +
                        ChatColor.AQUA + usedRealTransparentBlocks +
                        ChatColor.GRAY + "/" +
                        ChatColor.AQUA + "63");

            if (ItemsAdderSettings.wireBlocksEnabled)
                PluginLogger.log(ChatColor.GRAY + " - REAL_WIRE " +
                        ChatColor.AQUA + usedRealWireBlocks +
                        ChatColor.GRAY + "/" +
                        ChatColor.AQUA + "127");

            if (ItemsAdderSettings.fireBlocksEnabled)
                PluginLogger.log(ChatColor.GRAY + " - FIRE " +
                        ChatColor.AQUA + usedFireBlocks +
                        ChatColor.GRAY + "/" +
                        ChatColor.AQUA + "14");

            if (customizedStatesBlocks > 0) {
                PluginLogger.log(ChatColor.GRAY + " - Directional states: " +
                        ChatColor.AQUA + customizedStatesBlocks);
            }
        }

        // Font image usage is logged even when no custom block kind is enabled.
        PluginLogger.log(ChatColor.GRAY + "Used Font Images: " +
                ChatColor.AQUA + usedItemsCount +
                ChatColor.GRAY + "/" +
                ChatColor.AQUA + itemRegistry.packGenerator.glyphCount);
    }

    /**
     * Allocation only changes the in-memory caches, and this is the step that writes all six to
     * disk.
     */
    public void saveAll() {
        itemsIdsCache.save();
        realBlocksIdsCache.save();
        realBlocksNoteIdsCache.save();
        realTransparentBlocksIdsCache.save();
        realWireIdsCache.save();
        customFiresIdsCache.save();
    }

    /**
     * Returns the cached id for namespace:id when one exists. Otherwise it takes the first unused
     * id in the kind's range and stores it in that kind's cache. -1 means the range is full or the
     * type is not handled. TILE blocks share the CustomModelData pool of their material.
     */
    public int allocateBlockId(Material material, RealBlockType realBlockType, String namespace, String id) {
        switch (realBlockType) {
            case TILE -> {
                return allocateCustomModelData(material, namespace, id);
            }
            case REAL -> {
                if (realBlocksIdsCache.contains(namespace + ":" + id)) {
                    return realBlocksIdsCache.getInt(namespace + ":" + id);
                }
                // These are the values of every entry in this cache, which are the ids already
                // handed out for this kind.
                Collection<Integer> usedIds = realBlocksIdsCache.getIntMap("").values();
                int freeId = Integer.MAX_VALUE;
                for (int j = 0; j <= 192; j++) // End ID +1 (129 + 63)
                {
                    // 63, 127 and 192 are never handed out. For example, with 0..62 taken, j=63 is
                    // skipped and 64 is returned.
                    if ((j != 63 && j != 127) && j != 192) {
                        if (!usedIds.contains(j)) {
                            freeId = j;
                            break;
                        }
                    }
                }
                // If nothing is free, freeId keeps its out-of-range initial value, so this check
                // catches a full range.
                if (freeId > 190) {
                    return -1;
                }
                realBlocksIdsCache.set(namespace + ":" + id, freeId);
                return freeId;
            }
            case REAL_TRANSPARENT -> {
                if (realTransparentBlocksIdsCache.contains(namespace + ":" + id)) {
                    return realTransparentBlocksIdsCache.getInt(namespace + ":" + id);
                }
                Collection<Integer> usedIds = realTransparentBlocksIdsCache.getIntMap("").values();
                int freeId = 0;
                for (int j = 193; j <= 255; j++)
                {
                    if (!usedIds.contains(j)) {
                        freeId = j;
                        break;
                    }
                }
                // 255 is raised to 256 so the check below rejects it. When 193..254 are all taken
                // and 255 is free, the call returns -1.
                if (freeId == 255) freeId++;
                if (freeId > 255) {
                    return -1;
                }
                realTransparentBlocksIdsCache.set(namespace + ":" + id, freeId);
                return freeId;
            }
            case REAL_NOTE -> {
                if (realBlocksNoteIdsCache.contains(namespace + ":" + id)) {
                    int existing = realBlocksNoteIdsCache.getInt(namespace + ":" + id);
                    // A cached id that the customized blockstates file now claims is dropped, so
                    // the block falls through to a fresh allocation below.
                    if (customizedBlockstateIds.containsKey(existing)) {
                        // Reassign the block, its id is already taken by the customized blockstates file
                        PluginLogger.warn("Warning: block id '" + existing + "'for type '" + realBlockType + " of block '" + namespace + ":" + id + "' is already used "
                                + "by your customized blockstates " + Arrays.toString(realBlockType.getVanillaNames()) + " file. Entry: '"
                                + customizedBlockstateIds.get(existing) + "'");
                        realBlocksNoteIdsCache.remove(namespace + ":" + id);
                    }
                }
                if (realBlocksNoteIdsCache.contains(namespace + ":" + id)) {
                    return realBlocksNoteIdsCache.getInt(namespace + ":" + id);
                }
                List<Integer> usedIds = new ArrayList<>(realBlocksNoteIdsCache.getIntMap("")
                        .values());
                // Customized blockstate ids count as taken, so new blocks never land on them.
                usedIds.addAll(customizedBlockstateIds.keySet());
                int freeId = Integer.MAX_VALUE;

                // The range is 256..1005. For example, if blocks use 256 and 257 and the
                // customized file uses 258, then 259 is returned.
                for (int j = 256; j < 256 + /*max note id*/750; j++) // Supports up to 750 blocks
                {
                    if (!usedIds.contains(j)) {
                        freeId = j;
                        break;
                    }
                }
                // When no id is free, freeId keeps Integer.MAX_VALUE, so this returns -1.
                if (freeId > 256 + /*max note id*/750) {
                    return -1;
                }
                realBlocksNoteIdsCache.set(namespace + ":" + id, freeId);
                return freeId;
            }
            case FIRE -> {
                if (customFiresIdsCache.contains(namespace + ":" + id)) {
                    return customFiresIdsCache.getInt(namespace + ":" + id);
                }
                Collection<Integer> usedIds = customFiresIdsCache.getIntMap("").values();
                int freeId = Integer.MAX_VALUE;
                // Fire ids run from 1 to 15, and 0 is never assigned.
                for (int j = 1; j <= 15; j++)
                {
                    if (!usedIds.contains(j)) {
                        freeId = j;
                        break;
                    }
                }
                if (freeId > 15) {
                    return -1;
                }
                customFiresIdsCache.set(namespace + ":" + id, freeId);
                return freeId;
            }
            case REAL_WIRE -> {
                if (realWireIdsCache.contains(namespace + ":" + id)) {
                    return realWireIdsCache.getInt(namespace + ":" + id);
                }
                Collection<Integer> usedIds = realWireIdsCache.getIntMap("").values();
                int freeId = Integer.MAX_VALUE;
                // Wire ids cover 1008 to 1134, 127 values: the tripwire has 128 states and 1007
                // is the vanilla one.
                int minId = 1008;
                for (int j = minId; j < minId + 127; j++)
                {
                    if (!usedIds.contains(j)) {
                        freeId = j;
                        break;
                    }
                }
                // A full range leaves freeId at Integer.MAX_VALUE, which is above this bound.
                if (freeId > minId + 128) {
                    return -1;
                }
                realWireIdsCache.set(namespace + ":" + id, freeId);
                return freeId;
            }
        }
        return -1;
    }

    /**
     * Returns the cached value for material plus namespace:id if present. Otherwise it picks a new
     * value for that material, records it in memory only and returns it. A material with no
     * section yet gets its configured starting value.
     */
    public int allocateCustomModelData(Material material, String namespace, String id) {
        String materialStr = material.toString();
        int startingValue = getStartingCustomModelData(material);
        String paramInCache = materialStr + itemsIdsCache.getPathSeparator() + namespace + ":" + id;

        if (itemsIdsCache.contains(materialStr)) {
            if (itemsIdsCache.contains(paramInCache)) {
                return itemsIdsCache.getInt(paramInCache);
            }

            List<Integer> usedIds = itemsIdsCache.getIntList(materialStr);
            if (usedIds == null || usedIds.isEmpty()) {
                itemsIdsCache.set(paramInCache, startingValue);
                return startingValue;
            }

            // After sorting, the choice depends on whether the lowest used id lies below the
            // starting value.
            Collections.sort(usedIds);
            int firstUsedId = usedIds.getFirst();
            int availableId = firstUsedId;

            // If the lowest id is below the start, the scan runs upward from the start. For
            // example, start 100000 with used [5, 100000] gives 100001.
            if (firstUsedId < startingValue) {
                for (int j = startingValue; j < Integer.MAX_VALUE; j++) {
                    if (!usedIds.contains(j)) {
                        availableId = j;
                        break;
                    }
                }
            } else {
                // Otherwise the first used id whose successor is free wins. For example, used
                // [100000, 100001, 100003] gives 100002, and used [100005] with start 100000 gives
                // 100006, since ids below the lowest used one are not tried.
                for (int j = 0; j < usedIds.size(); j++) {
                    int currentId = usedIds.get(j);
                    if (!usedIds.contains(currentId + 1)) {
                        availableId = currentId + 1;
                        break;
                    }
                }
            }

            itemsIdsCache.set(paramInCache, availableId);
            return availableId;
        }

        itemsIdsCache.set(paramInCache, startingValue);
        return startingValue;
    }

    /**
     * Tries the per-material key first, then the ALL key, then 100000.
     */
    private int getStartingCustomModelData(Material material) {
        return Main.configFile.getIntOrDefault("resource-pack.items.CustomModelData-starting-value." + material,
                Main.configFile.getIntOrDefault("resource-pack.items.CustomModelData-starting-value.ALL", 100000));
    }

    /**
     * Records a caller-chosen value for material plus namespace:id. An existing entry for the key
     * wins and is returned unchanged, even if it differs from customModelData. If another key of
     * the same material already holds the value, the owner is logged and -1 is returned. Unlike
     * allocation, a new entry is saved to disk at once.
     */
    public int registerCustomModelData(Material material, String namespace, String id, int customModelData) {
        String key = material.toString() + itemsIdsCache.getPathSeparator() + namespace + ":" + id;
        if (itemsIdsCache.contains(material.toString())) {
            if (itemsIdsCache.contains(key)) {
                return itemsIdsCache.getInt(key);
            }
            Map<String, Integer> usedIds = itemsIdsCache.getIntMap(material.toString());
            // Copies the entries ordered by value, highest first, into a LinkedHashMap that keeps
            // that order for the owner lookup below.
            Map<String, Integer> usedIdsSorted =
                    usedIds.entrySet()
                            .stream()
                            .sorted(Map.Entry.comparingByValue(Collections.reverseOrder()))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                                    (e1, e2) -> e1, LinkedHashMap::new));
            if (usedIdsSorted.containsValue(customModelData)) {
                PluginLogger.error("[Item] '" + namespace + ":" + id + "'. Error: custom_model_data: " + ChatColor.AQUA + customModelData + "' is already in use "
                        + "by " + ChatColor.YELLOW + PathUtils.getKeyByValue(usedIdsSorted, customModelData));
                PluginLogger.error("If '" + PathUtils.getKeyByValue(usedIdsSorted, customModelData)
                        + "' doesn't exists anymore you can run '/iacleancache items' command and then '/iareload'.");
                return -1;
            }
        }
        itemsIdsCache.set(key, customModelData);
        itemsIdsCache.save();
        return customModelData;
    }

    /**
     * Each count is the number of top-level keys in its file, meaning cached namespace:id entries,
     * whether or not the block still exists.
     */
    public int countRealBlocks() {
        return realBlocksIdsCache.getKeys()
                .size();
    }

    public int countRealNoteBlocks() {
        return realBlocksNoteIdsCache.getKeys()
                .size();
    }

    public int countRealTransparentBlocks() {
        return realTransparentBlocksIdsCache.getKeys()
                .size();
    }

    public int countFireBlocks() {
        return customFiresIdsCache.getKeys()
                .size();
    }

    public int countRealWireBlocks() {
        return realWireIdsCache.getKeys()
                .size();
    }


    /**
     * Returns the snapshot from the last logUsageStats call, not a live count.
     */
    public int getRealBlocksCount() {
        return usedRealBlocks;
    }

    public int getRealNoteBlocksCount() {
        return usedRealNoteBlocks;
    }

    public int getRealTransparentBlocksCount() {
        return usedRealTransparentBlocks;
    }

    public int getRealWireBlocksCount() {
        return usedRealWireBlocks;
    }

    public int getFireBlocksCount() {
        return usedFireBlocks;
    }

    /**
     * Walks every material section and its namespace:id children. An entry is removed when the
     * registry no longer has that item. It is also removed when the item's configured
     * custom_model_data, or model_id as fallback, is non-zero and differs from the cached value,
     * so registerCustomModelData no longer returns the old value. Returns removed plus updated
     * entries and reports both counts to the sender.
     */
    public int cleanItemsCache(CommandSender sender) {
        ConfigFile cache = itemsIdsCache;

        int removed = 0, updated = 0;
        Map<String, List<String>> entriesToRemove = new HashMap<>();
        for (String matchName : cache.getKeys()) {
            for (String id : cache.getChildKeys(matchName)) {
                String ymlPath = matchName + cache.getPathSeparator() + id;

                CustomItem customItem = ItemRegistry.getInstance().getItem(id);
                if (customItem == null) {
                    entriesToRemove.computeIfAbsent(matchName.toLowerCase(), s -> new ArrayList<>())
                            .add(cache.getString(ymlPath));
                    PluginLogger.log(ChatColor.YELLOW + "Removed unused item " + id + " (" + matchName + ") with id "
                            + cache.getInt(ymlPath) + " from " + cache.getFileName());
                    cache.set(ymlPath, null);
                    if (!id.startsWith("__manually_handled")) {
                        // Manually handled entries are not counted
                        removed++;
                    }
                    continue;
                }

                // A value of 0 means neither key is set in the item's config, and the cached value
                // is then kept.
                int cId = customItem.getConfig()
                        .getIntOr("items." + customItem.getId() + ".resource.custom_model_data",
                                customItem.getConfig()
                                        .getInt("items." + customItem.getId() + ".resource.model_id"));
                if (cId != 0) {
                    if (cId != cache.getInt(ymlPath)) {
                        entriesToRemove.computeIfAbsent(matchName.toLowerCase(), s -> new ArrayList<>())
                                .add(cache.getString(ymlPath));
                        PluginLogger.log(ChatColor.YELLOW + "Updated outdated item " + id + " (" + matchName + ") with id in cache "
                                + cache.getInt(ymlPath) + " (custom_model_data in config " + cId + ") from " +
                                cache.getFileName());
                        cache.set(ymlPath, null);
                        updated++;
                    }
                }
            }
        }

        // The cache is saved once after the walk, because the removals up to here were only in
        // memory.
        cache.save();
        PluginLogger.sendPrefixed(sender, "Removed " + removed + " unused items from cache. Check console for more info.");
        PluginLogger.sendPrefixed(sender, "Updated " + updated + " outdated items from cache. Check console for more info.");

        return removed + updated;
    }

    /**
     * Cleans the REAL, REAL_NOTE, REAL_TRANSPARENT and REAL_WIRE caches and returns the total
     * number of entries dropped. Each cache is saved inside removeUnusedBlocks.
     */
    public int cleanBlocksCache() {
        int removed = 0;
        removed += removeUnusedBlocks(realBlocksIdsCache, RealBlockType.REAL);
        removed += removeUnusedBlocks(realBlocksNoteIdsCache, RealBlockType.REAL_NOTE);
        removed += removeUnusedBlocks(realTransparentBlocksIdsCache, RealBlockType.REAL_TRANSPARENT);
        removed += removeUnusedBlocks(realWireIdsCache, RealBlockType.REAL_WIRE);
        return removed;
    }

    /**
     * Drops a key when the registry has no item for it, the item is not a placed custom block, or
     * its realBlockType differs from the cache's type. For example, a block moved from REAL to
     * REAL_NOTE loses its REAL entry, which frees that id.
     */
    private static int removeUnusedBlocks(ConfigFile cache, RealBlockType realBlockTypeOfBlockIdCache) {
        int removed = 0;
        for (String id : cache.getKeys()) {
            CustomItem customItem = ItemRegistry.getInstance().getItem(id);
            if (customItem == null || !(customItem instanceof PlacedCustomBlock) || ((PlacedCustomBlock) customItem).realBlockType != realBlockTypeOfBlockIdCache) {
                PluginLogger.log(ChatColor.YELLOW + "Removed unused block " + id + " with id " + cache.getInt(id)
                        + " from " + cache.getFileName());
                cache.set(id, null);
                removed++;
            }
        }
        cache.save();
        return removed;
    }

    /**
     * Must be called before the REAL_NOTE allocations it should affect, otherwise those
     * allocations can reuse the id.
     */
    public void putCustomizedBlockstate(Integer id, String value) {
        customizedBlockstateIds.put(id, value);
    }

    public void clearCustomizedBlockstates() {
        customizedBlockstateIds.clear();
    }
}
