/*
 * Loads ore-vein generation settings from a config file and attaches each resulting feature to the
 * per-world populators. loadFromConfig reads each entry under blocks_populators (or
 * worlds_populators) and resolves its custom block. It then builds an OreVeinPopulator, applies
 * the replaceable-block and biome filters, stores the result in the static populators map by name,
 * and calls populate for every loaded world. populate finds or creates the BlockWorldPopulator for
 * a world in the shared static list, adds this feature and triggers generation.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class OreVeinPopulator extends GenerationFeature {
    /**
     * Shared across all config files and keyed by entry name, so a later entry with the same name
     * replaces the earlier one.
     */
    public static HashMap<String, OreVeinPopulator> populators = new HashMap();
    public final int veinsPerChunk;
    public final HashSet<Material> replaceableBlocks;

    public OreVeinPopulator(String name, String file, @NotNull List<String> worlds, PlacedCustomBlock placer, int amount, int maxHeight, int minHeight, int veinsPerChunk, double chance) {
        super(name, file, worlds, placer, amount, maxHeight, minHeight, chance);
        this.veinsPerChunk = veinsPerChunk;
        this.replaceableBlocks = new HashSet();
        if (minHeight >= maxHeight) {
            throw new IllegalArgumentException("min_height must be less than max_height");
        }
    }

    public void addReplaceable(Material material) {
        this.replaceableBlocks.add(material);
    }

    public boolean canReplace(Block block) {
        // An empty replaceable set lets a vein replace any block type.
        if (this.replaceableBlocks.isEmpty()) {
            return true;
        } else {
            return this.replaceableBlocks.contains(block.getType());
        }
    }

    public static void loadFromConfig(ConfigFile cfg) {
        ItemRegistry itemRegistry = ItemRegistry.getInstance();
        String namespace = cfg.getString("info.namespace");
        List<String> populatorNames = cfg.getSectionKeys("blocks_populators");
        // Older configs use the "worlds_populators" section instead.
        if (populatorNames == null || populatorNames.isEmpty()) {
            populatorNames = cfg.getSectionKeys("worlds_populators");
        }
        // Only a missing section stops loading here. An empty worlds_populators list is not null,
        // so the loop below simply does nothing.
        if (populatorNames == null) {
            if (Main.configFile.getBoolean("debug.blocks-populators.log-loading-no-populators")) {
                PluginLogger.log(String.valueOf(ChatColor.YELLOW) + "    No blocks_populators found in file " + cfg.getFileName());
            }
            return;
        }
        for (String populatorName : populatorNames) {
            // Each name is looked up under blocks_populators first and then under
            // worlds_populators, so it resolves in whichever section it came from.
            ConfigurationSection section = cfg.getConfigurationSection("blocks_populators." + populatorName);
            if (section == null) {
                section = cfg.getConfigurationSection("worlds_populators." + populatorName);
            }
            assert section != null;
            // enabled defaults to true, so an entry without that key is loaded.
            if (!section.getBoolean("enabled", true)) {
                if (Main.configFile.getBoolean("debug.blocks-populators.log-loading-disabled")) {
                    PluginLogger.log("    Ignored disabled world populator: " + populatorName + ", namespace: " + namespace);
                }
                continue;
            }
            PlacedCustomBlock placer = itemRegistry.getBlockItemById(section.getString("block"));
            // An unknown block id skips only this entry; later entries still load.
            if (placer == null) {
                PluginLogger.error("&cWorld populator &6" + populatorName + " &cfailed to load. Unknown block &6"
                        + section.getString("block") + "&c. &6File: " + cfg.getFilePath());
                continue;
            }
            OreVeinPopulator populator;
            try {
                // Newer keys fall back to older ones: vein_blocks to amount, chunk_veins to
                // iterations, and chunk_chance to chance. A key missing in both reads as 0, so an
                // entry without either height key gets 0 and 0 and fails the height check.
                populator = new OreVeinPopulator(populatorName, cfg.getFilePath(), section.getStringList("worlds"), placer,
                        section.getInt("vein_blocks", section.getInt("amount")), section.getInt("max_height"),
                        section.getInt("min_height"), section.getInt("chunk_veins", section.getInt("iterations")),
                        section.getDouble("chunk_chance", section.getDouble("chance")));
            } catch (IllegalArgumentException e) {
                // The constructor's message is folded into the log line, and only this entry is
                // dropped.
                PluginLogger.error("&cWorld populator &6" + populatorName + " &cfailed to load. " + e.getMessage() + "&c. &6File: "
                        + cfg.getFilePath());
                continue;
            }
            if (section.contains("replaceable_blocks")) {
                for (String materialName : section.getStringList("replaceable_blocks")) {
                    // Names rejected by ItemUtils.isMaterialName are skipped without a log.
                    // Accepted names are upper-cased before Material.valueOf, so "stone" becomes
                    // STONE.
                    if (ItemUtils.isMaterialName(materialName)) {
                        populator.addReplaceable(Material.valueOf(materialName.toUpperCase()));
                    }
                }
            }
            if (section.contains("biomes")) {
                // Every biome is tried so that each unknown name gets its own log line. A single
                // unknown biome then drops the whole populator, and it is neither registered nor
                // populated.
                boolean allBiomesKnown = true;
                for (String biomeName : section.getStringList("biomes")) {
                    if (!populator.addBiomeByName(biomeName)) {
                        PluginLogger.error("[world_populator} &6'" + populatorName + "'&c. Error: Unknown biome &6'" + biomeName + "'&c. &6File: "
                                + cfg.getFilePath());
                        allBiomesKnown = false;
                    }
                }
                if (!allBiomesKnown) {
                    continue;
                }
            }
            // Registration and population happen only after both filters are filled, so the first
            // generation already applies them.
            populators.put(populatorName, populator);
            Bukkit.getWorlds().forEach(populator::populate);
        }
    }

    @Override
    public void populate(World world) {
        if (this.isWorldAllowed(world)) {
            // The shared list is scanned in order and the first populator whose world equals this
            // one is reused. Otherwise a new one is created and appended, so each world gets at
            // most one populator through this path.
            BlockWorldPopulator worldPopulator = (BlockWorldPopulator)BlockWorldPopulator.worldPopulators.stream().filter((existing) -> {
                return world.equals(existing.getWorld());
            }).findFirst().orElseGet(() -> {
                BlockWorldPopulator created = new BlockWorldPopulator(world);
                BlockWorldPopulator.worldPopulators.add(created);
                return created;
            });
            // generate runs after each addition, so loading three features for one world triggers
            // generation three times.
            worldPopulator.addFeature(this);
            worldPopulator.generate();
        }
    }
}
