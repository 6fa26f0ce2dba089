/*
 * Loads loot rules from the "loots" section of config files and answers which rules apply when a
 * block breaks, a mob dies or a fish is caught. loadLootFile sorts each enabled entry into a map
 * or list by category and target type, then applyLootOptions fills in item, experience, command,
 * biome, world and first-only settings. LootListener calls the get methods on each event; they
 * filter stored rules by the block's or entity's biome and world, and for mobs also by the spawner
 * tag and per-rule conditions. Nothing here removes entries, so loading the same file twice
 * registers its loots twice.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class LootManager {
    // Marks entities spawned by a spawner, so loots with "ignore_spawner" can skip them
    static final NamespacedKey spawnedFromSpawnerKey = new NamespacedKey(Main.getPlugin2(), "spawned_from_spawner");
    final Plugin plugin;
    final ItemRegistry registry;
    /**
     * Vanilla block loots: Material to a list of MaterialDropHolder, filled in loadLootFile and
     * read by getBlockLoot.
     */
    public HashMap blockLootsByMaterial;
    /**
     * Custom block loots: PlacedCustomBlock to a list of BlockBreakHook, read by
     * getCustomBlockLoot.
     */
    public HashMap blockLootsByCustomBlock;
    /**
     * Every enabled fishing loot in load order; getFishingLoot filters it per catch with no key.
     */
    public List fishingLoots;
    /**
     * Holds every loaded mob loot of both kinds; the lookups read mobLootsByType and mobLootsByKey
     * instead.
     */
    public List mobLoots;
    /**
     * Vanilla mob loots: EntityType to a list of EntityTypeDropHolder.
     */
    public HashMap mobLootsByType;
    /**
     * Custom entity loots: namespaced ID string to a list of NamespacedEntityLoot.
     */
    public HashMap mobLootsByKey;
    public LootListener listener;

    /**
     * Creating a manager also registers its LootListener, so events reach the lookups before any
     * loot file is loaded; until then every lookup finds nothing.
     */
    public LootManager(Plugin plugin, ItemRegistry registry) {
        this.blockLootsByMaterial = new HashMap();
        this.blockLootsByCustomBlock = new HashMap();
        this.fishingLoots = new ArrayList();
        this.mobLoots = new ArrayList();
        this.mobLootsByType = new HashMap();
        this.mobLootsByKey = new HashMap();
        this.registry = registry;
        this.plugin = plugin;
        this.listener = new LootListener();
        this.listener.register();
    }

    /**
     * Each element must be a ConfigFile or the cast fails; files load in the collection's
     * iteration order and add to what is already stored.
     */
    public void loadLoots(Collection configFiles) {
        Iterator iterator = configFiles.iterator();

        while (iterator.hasNext()) {
            ConfigFile configFile = (ConfigFile) iterator.next();
            this.loadLootFile(configFile);
        }

    }

    /**
     * Reads every category under "loots": "blocks", "fishing" and "mobs"; any other category name
     * falls through the switch and is ignored. Inside a category an entry is skipped when its
     * "enabled" flag is false (default true), logging only when debug logging of disabled loots is
     * on.
     */
    public void loadLootFile(ConfigFile cfg) {
        if (!cfg.contains("loots")) {
            if (Main.configFile.getBoolean("debug.items.log-loots-loading")) {
                PluginLogger.log(ChatColor.YELLOW + "    No loots found in file " + cfg.getFileName());
            }

            return;
        }

        Iterator categoryIterator = cfg.getKeys("loots").iterator();

        while (categoryIterator.hasNext()) {
            String lootCategory = (String) categoryIterator.next();
            String categoryStartPath = "loots." + lootCategory;
            String typeId;
            Iterator lootIterator;
            String mobLootName;
            String mobLootStartPath;
            switch (lootCategory) {
                case "blocks":
                    lootIterator = cfg.getKeys(categoryStartPath).iterator();

                    while (lootIterator.hasNext()) {
                        mobLootName = (String) lootIterator.next();
                        mobLootStartPath = categoryStartPath + "." + mobLootName;
                        if (!cfg.getBooleanOr(mobLootStartPath + ".enabled", true)) {
                            if (Main.configFile.getBoolean("debug.items.log-loots-loading-disabled")) {
                                PluginLogger.log("    Ignored disabled loot: " + mobLootName);
                            }

                        } else {
                            // The type is tried as a Material first; only when it does not parse
                            // is it looked up as a custom item, so an ID that parses as a Material
                            // always takes the vanilla branch.
                            typeId = cfg.getString(mobLootStartPath + ".type");
                            if (typeId == null) {
                                PluginLogger.error("Missing 'type' in loot '" + mobLootName + "'. File " + cfg.getFilePath());
                            } else {
                                Material blockType = EnumParser.parseMaterial(typeId);
                                if (blockType == null) {
                                    if (!this.registry.hasItem(typeId)) {
                                        PluginLogger.error("Block '" + typeId + "' not found for loot '" + mobLootName + "'. File: " + cfg.getFilePath());
                                        // Skips only this entry; the loop moves on to the next
                                        // loot name.
                                        continue;
                                    }
                                    CustomItem customItem = this.registry.getItem(typeId);
                                    // Custom items that are not placed blocks are rejected; the
                                    // nbt section is never read for custom-block loots.
                                    if (customItem instanceof PlacedCustomBlock placedCustomBlock) {
                                        BlockBreakHook loot = new BlockBreakHook(placedCustomBlock);
                                        // The list for each block is created on first use, so
                                        // several loots on one custom block are all kept and all
                                        // run on a break.
                                        this.applyLootOptions(loot, cfg, mobLootStartPath);
                                        ((List) this.blockLootsByCustomBlock.computeIfAbsent(placedCustomBlock, k -> new ArrayList<BlockBreakHook>())).add(loot);

                                        if(Main.configFile.getBoolean("debug.items.log-loots-loading")) PluginLogger.log(ChatColor.AQUA + "Registered block loot: " + loot.getBlockType().getNamespacedID());
                                    } else {
                                        PluginLogger.error("Error: You have to set a valid BLOCK as the 'type' of block loot '" + mobLootName + "'. You set " + typeId + "' which is NOT a block. File: " + cfg.getFileName());
                                    }

                                } else {
                                    MaterialDropHolder loot = new MaterialDropHolder(blockType);
                                    // NBT rules are kept only when BlockHelper.isSolidMaterial
                                    // accepts the material; otherwise the whole nbt section is
                                    // logged and dropped while the rest of the loot still loads.
                                    if (cfg.contains(mobLootStartPath + ".nbt")) {
                                        if (BlockHelper.isSolidMaterial(loot.getMaterial())) {
                                            Iterator nbtIterator = cfg.getKeys(mobLootStartPath + ".nbt").iterator();

                                            while (nbtIterator.hasNext()) {
                                                String key = (String) nbtIterator.next();
                                                String path = mobLootStartPath + ".nbt." + key;
                                                // Each child of "nbt" becomes one NbtValueMatch from
                                                // its path, value and type strings; LootListener
                                                // requires all of them to match the broken block.
                                                loot.addCustomDrop(new NbtValueMatch(cfg.getString(path + ".path"), cfg.getString(path + ".value"), cfg.getString(path + ".type")));
                                            }
                                        } else {
                                            PluginLogger.error("Ignored NBT rule of loot for block: " + ChatColor.AQUA + mobLootName + ChatColor.RED + ". File " + ChatColor.AQUA + cfg.getFilePath() + ChatColor.RED + " (" + ChatColor.AQUA + loot.getMaterial() + ChatColor.RED + " is not a tile entity!)");
                                        }
                                    }

                                    this.applyLootOptions(loot, cfg, mobLootStartPath);

                                    ((List) this.blockLootsByMaterial.computeIfAbsent(blockType, (k) -> {
                                        return new ArrayList();
                                    })).add(loot);
                                    if(Main.configFile.getBoolean("debug.items.log-loots-loading")) PluginLogger.log(ChatColor.AQUA + "Registered block loot: " + loot.getMaterial());
                                }
                            }
                        }
                    }
                    break;
                // Fishing loots have no type; every enabled entry goes into one list and is chosen
                // per catch by biome and world only.
                case "fishing":
                    lootIterator = cfg.getKeys(categoryStartPath).iterator();

                    while (lootIterator.hasNext()) {
                        mobLootName = (String) lootIterator.next();
                        mobLootStartPath = categoryStartPath + "." + mobLootName;
                        if (!cfg.getBooleanOr(mobLootStartPath + ".enabled", true)) {
                            if (Main.configFile.getBoolean("debug.items.log-loots-loading-disabled")) {
                                PluginLogger.log("    Ignored disabled loot: " + mobLootName);
                            }
                        } else {
                            FishingLoot loot = new FishingLoot();
                            this.applyLootOptions(loot, cfg, mobLootStartPath);
                            this.fishingLoots.add(loot);
                        }
                    }
                    break;
                case "mobs":
                    lootIterator = cfg.getKeys(categoryStartPath).iterator();

                    while (lootIterator.hasNext()) {
                        mobLootName = (String) lootIterator.next();
                        mobLootStartPath = categoryStartPath + "." + mobLootName;
                        if (!cfg.getBooleanOr(mobLootStartPath + ".enabled", true)) {
                            if (Main.configFile.getBoolean("debug.items.log-loots-loading-disabled")) {
                                PluginLogger.log("    Ignored disabled loot: " + mobLootName);
                            }
                        } else {
                            typeId = cfg.getString(mobLootStartPath + ".type");
                            if (typeId == null) {
                                PluginLogger.error("Missing 'type' in loot '" + mobLootName + "'. File " + cfg.getFilePath());
                            } else {
                                // A vanilla EntityType is tried first; otherwise the ID must name
                                // a custom entity known to EntityManager, or the entry is logged
                                // and skipped.
                                EntityType entityType = EnumParser.parseEntityType(typeId);
                                Object loot;
                                if (entityType != null) {
                                    // ignore_spawner defaults to true, so by default mobs from
                                    // spawners drop none of this loot.
                                    loot = new EntityTypeDropHolder(entityType, cfg.getBooleanOr(mobLootStartPath + ".ignore_spawner", true));
                                    // The holder is stored before its NBT, metadata and options
                                    // are added; the map keeps the same object, so those later
                                    // additions still take effect.
                                    EntityTypeDropHolder holder = (EntityTypeDropHolder) loot;
                                    ((List) this.mobLootsByType.computeIfAbsent(holder.getType(), (t) -> {
                                        return new ArrayList();
                                    })).add(holder);
                                } else {
                                    EntitySettings settings = (EntitySettings) EntityManager.getInstance().entitiesById.get(typeId);
                                    if (settings == null) {
                                        PluginLogger.error("Unknown entity '" + typeId + "' not found for loot '" + mobLootName + "'. File: " + cfg.getFilePath());
                                        continue;
                                    }


                                    // The stored key is the model's namespaced ID, the same value
                                    // getCustomMobLoot reads from a dying ModeledEntity, which is
                                    // what links the two.
                                    loot = new NamespacedEntityLoot(settings.model.getNamespacedID(), cfg.getBooleanOr(mobLootStartPath + ".ignore_spawner", true));

                                    ((List) this.mobLootsByKey.computeIfAbsent(((NamespacedEntityLoot) loot).getNamespacedId(), (k) -> {
                                        return new ArrayList();
                                    })).add(loot);
                                }

                                // NBT and metadata rules apply to both mob kinds through
                                // EntityDropBase and end up in one condition list that matchesLoot
                                // requires to pass in full.
                                if (cfg.contains(mobLootStartPath + ".nbt")) {
                                    Iterator nbtIterator = cfg.getKeys(mobLootStartPath + ".nbt").iterator();

                                    while (nbtIterator.hasNext()) {
                                        String key = (String) nbtIterator.next();
                                        String path = mobLootStartPath + ".nbt." + key;
                                        ((EntityDropBase) loot).addCustomDrop(new NbtValueMatch(cfg.getString(path + ".path"), cfg.getString(path + ".value"), cfg.getString(path + ".type")));
                                    }
                                }

                                if (cfg.contains(mobLootStartPath + ".metadata")) {
                                    Iterator metadataIterator = cfg.getKeys(mobLootStartPath + ".metadata").iterator();

                                    while (metadataIterator.hasNext()) {
                                        String key = (String) metadataIterator.next();
                                        String path = mobLootStartPath + ".metadata." + key;
                                        // Each metadata child gives a name, a value and a type
                                        // that defaults to "string".
                                        String metaKey = cfg.getString(path + ".name");

                                        // Retrocompatiblity
                                        if ("ItemsAdderMob".equals(metaKey))
                                            metaKey = "ItemsAdderEntity";

                                        ((EntityDropBase) loot).addMetadataRule(new MetadataCondition(metaKey, cfg.getString(path + ".value"), cfg.getStringOr(path + ".type", "string")));
                                    }
                                }

                                this.applyLootOptions((DropRules) loot, cfg, mobLootStartPath);
                                this.mobLoots.add(loot);
                            }
                        }
                    }
            }
        }

    }

    /**
     * Adds the shared options to any loot kind. Each child of "items" names an item ID, with
     * min_amount and max_amount defaulting to 1, chance to 100 and ignore_fortune to false;
     * unknown IDs and entries whose min exceeds max are logged and left out while the rest of the
     * loot still loads.
     */
    private void applyLootOptions(DropRules loot, ConfigFile cfg, String lootStartPath) {
        String key;
        Iterator iterator = cfg.getKeys(lootStartPath + ".items").iterator();

        while (iterator.hasNext()) {
            key = (String) iterator.next();
            String itemPath = lootStartPath + ".items." + key;
            String id = cfg.getString(itemPath + ".item");
            ItemStack drop = this.registry.getItemStack(id);
            if (drop == null) {
                PluginLogger.error("Item '" + id + "' not found for loot '" + lootStartPath + "'. File: " + cfg.getFilePath());
            } else {
                // For example min_amount 3 with no max_amount gives min 3 and max 1, so the check
                // below rejects it; both must be set when raising the amount.
                ItemDrop itemDrop = new ItemDrop(drop, cfg.getIntOr(itemPath + ".min_amount", 1), cfg.getIntOr(itemPath + ".max_amount", 1), cfg.getFloatOr(itemPath + ".chance", 100.0F), cfg.getBooleanOr(itemPath + ".ignore_fortune", false));
                if (itemDrop.getMinAmount() > itemDrop.getMaxAmount()) {
                    PluginLogger.error("Invalid loot. 'min_amount' " + itemDrop.getMinAmount() + " greater than 'max_amount' " + itemDrop.getMaxAmount() + "! Must be lower. Loot '" + lootStartPath + "'. File: " + cfg.getFilePath());
                } else {
                    loot.addItemDrop(itemDrop);
                }
            }
        }

        // Experience entries read min_amount, max_amount and chance with no defaults given here,
        // unlike items.
        if (cfg.contains(lootStartPath + ".exp")) {
            iterator = cfg.getKeys(lootStartPath + ".exp").iterator();

            while (iterator.hasNext()) {
                key = (String) iterator.next();
                String path = lootStartPath + ".exp." + key;
                loot.addExperienceDrop(new ExperienceDrop(cfg.getInt(path + ".min_amount"), cfg.getInt(path + ".max_amount"), cfg.getDouble(path + ".chance")));
            }
        }

        ArrayList cmdEntries;
        // Each child of "commands" is a group: its "chance" is an int shared by the group and
        // every other key is one command, with as_console defaulting to true and silent to false.
        // For example group a with chance 50 and keys c1 and c2 gives one DropEffect holding two
        // CommandEntry values and chance 50.
        if (cfg.contains(lootStartPath + ".commands")) {
            @Nullable ConfigSection titlesSection = cfg.getSectionWrapper(lootStartPath + ".commands");
            // cfg.contains was checked just above, so the section is expected to exist; the assert
            // checks that only when the JVM runs with assertions enabled.
            assert titlesSection != null;

            List<String> commandsKeys = titlesSection.getAllKeys();
            for (String commandKey : commandsKeys) {
                ConfigSection commandSection = titlesSection.getSectionWrapper(commandKey);
                assert commandSection != null;

                int chance = commandSection.getInt("chance");

                // A fresh list per group, so entries of one group never carry into the next.
                cmdEntries = new ArrayList();
                List<String> cmdKeys = commandSection.getAllKeys();
                for (String cmdKey : cmdKeys) {
                    if (cmdKey.equals("chance"))
                        continue;
                    ConfigSection cmdSection = commandSection.getSectionWrapper(cmdKey);
                    assert cmdSection != null;

                    cmdEntries.add(
                            new CommandEntry(
                                    cmdSection.getString("command"),
                                    cmdSection.getBooleanOr("as_console", true),
                                    cmdSection.getBooleanOr("silent", false)
                            )
                    );
                }

                loot.addEffect(
                        new DropEffect(
                                cmdEntries,
                                chance
                        )
                );
            }
        }

        // Biome names are upper-cased before parsing through the server bridge; names that parse
        // to null are skipped without a log.
        if (cfg.contains(lootStartPath + ".biomes")) {
            iterator = cfg.getStringList(lootStartPath + ".biomes").iterator();

            while (iterator.hasNext()) {
                key = (String) iterator.next();
                NamespacedKey namespacedKey = BridgeAccess.getInstance().bridge.parseKey(key.toUpperCase());
                if (namespacedKey != null)
                    loot.addBiomeKey(namespacedKey);
            }
        }

        // World names are passed on as written, with no check that such a world exists.
        if (cfg.contains(lootStartPath + ".worlds")) {
            iterator = cfg.getStringList(lootStartPath + ".worlds").iterator();

            while (iterator.hasNext()) {
                key = (String) iterator.next();
                loot.addWorldName(key);
            }
        }

        // stop_on_first_success wins and drop_only_first is only its fallback default:
        // stop_on_first_success false with drop_only_first true gives false, and neither set gives
        // false.
        loot.setFirstOnly(cfg.getBooleanOr(lootStartPath + ".stop_on_first_success", cfg.getBooleanOr(lootStartPath + ".drop_only_first", false)));
    }

    /**
     * Returns null when the material has no loot at all, but an empty list when loots exist and
     * none matches the block's biome and world, so callers check both; matches keep their load
     * order.
     */
    @Nullable
    public List getBlockLoot(Block block, Material material) {
        List matching = new ArrayList();
        List blockLoots = (List) this.blockLootsByMaterial.get(material);
        if (blockLoots == null) {
            return null;
        } else {
            Biome biome = block.getBiome();
            World world = block.getWorld();
            Iterator iterator = blockLoots.iterator();

            while (iterator.hasNext()) {
                MaterialDropHolder drop = (MaterialDropHolder) iterator.next();
                if (drop.matchesBiome(biome) && drop.matchesWorld(world)) {
                    matching.add(drop);
                }
            }

            return matching;
        }
    }

    /**
     * Same as getBlockLoot but keyed by the PlacedCustomBlock used during loading, so the lookup
     * relies on that type's equals and hashCode.
     */
    @Nullable
    public List getCustomBlockLoot(Block block, PlacedCustomBlock placedCustomBlock) {
        List matching = new ArrayList();
        List blockLoots = (List) this.blockLootsByCustomBlock.get(placedCustomBlock);
        if (blockLoots == null) {
            return null;
        } else {
            Biome biome = block.getBiome();
            World world = block.getWorld();
            Iterator iterator = blockLoots.iterator();

            while (iterator.hasNext()) {
                BlockBreakHook hook = (BlockBreakHook) iterator.next();
                if (hook.matchesBiome(biome) && hook.matchesWorld(world)) {
                    matching.add(hook);
                }
            }

            return matching;
        }
    }

    /**
     * Never returns null despite the annotation: with no match the list is empty, and the caller's
     * size check is what stops it.
     */
    @Nullable
    public List getFishingLoot(Block block) {
        List matching = new ArrayList();
        Biome biome = block.getBiome();
        World world = block.getWorld();
        Iterator iterator = this.fishingLoots.iterator();

        while (iterator.hasNext()) {
            FishingLoot fishingLoot = (FishingLoot) iterator.next();
            if (fishingLoot.matchesBiome(biome) && fishingLoot.matchesWorld(world)) {
                matching.add(fishingLoot);
            }
        }

        return matching;
    }

    /**
     * Keyed by the entity's vanilla type; biome and world come from the block at the entity's
     * location.
     */
    @Nullable
    public List getMobLoot(LivingEntity livingEntity) {
        List matching = new ArrayList();
        List mobLoots = (List) this.mobLootsByType.get(livingEntity.getType());
        if (mobLoots == null) return null;
        Block block = livingEntity.getLocation().getBlock();
        Biome biome = block.getBiome();
        World world = block.getWorld();
        Iterator iterator = mobLoots.iterator();

        while (iterator.hasNext()) {
            EntityTypeDropHolder drop = (EntityTypeDropHolder) iterator.next();
            if (matchesLoot(livingEntity, biome, world, drop)) {
                matching.add(drop);
            }
        }

        return matching;
    }

    /**
     * Returns null when the modeled entity has no living entity or when no loot is stored for its
     * model's namespaced ID.
     */
    @Nullable
    public List getCustomMobLoot(ModeledEntity modeledEntity) {
        LivingEntity livingEntity = modeledEntity.getEntity();
        if (livingEntity == null) {
            return null;
        } else {
            List matching = new ArrayList();

            List mobLoots = (List) this.mobLootsByKey.get(modeledEntity.settings.model.getNamespacedID());

            if (mobLoots == null) return null;

            Block block = livingEntity.getLocation().getBlock();
            Biome biome = block.getBiome();
            World world = block.getWorld();
            Iterator iterator = mobLoots.iterator();

            while (iterator.hasNext()) {
                NamespacedEntityLoot drop = (NamespacedEntityLoot) iterator.next();
                if (matchesLoot(livingEntity, biome, world, drop)) {
                    matching.add(drop);
                }
            }

            return matching;
        }
    }

    /**
     * Any failing check rejects the loot: biome and world first, then the spawner tag, then every
     * condition in the combined list.
     */
    private static boolean matchesLoot(LivingEntity livingEntity, Biome biome, World world, EntityDropBase drop) {
        if (!drop.matchesBiome(biome) || !drop.matchesWorld(world))
            return false;

        // An entity without the tag reads as false, so ignore_spawner only rejects entities tagged
        // by LootListener.onSpawnerSpawn.
        if (drop.isIgnoreSpawner() && livingEntity.getPersistentDataContainer().getOrDefault(spawnedFromSpawnerKey, PersistentDataType.BOOLEAN, false))
            return false;

        if (drop.hasConditions()) {
            for (LootCondition condition : drop.getConditions()) {
                if (!condition.matchesEntity(livingEntity)) {
                    return false;
                }
            }
        }

        return true;
    }
}
