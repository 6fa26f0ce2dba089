/*
 * Loads custom tree populators from a config file and grows trees whose log and leaf blocks are
 * swapped for custom blocks. `loadTrees` walks the ids under `trees_populators`. It checks that
 * `log` and `leaves` name placed custom blocks, builds the populator, and applies biomes and
 * bottom blocks. It then registers the populator and attaches it to each loaded world's
 * `WorldTreePopulator`. `spawnTree` checks the block under the spot and asks the shared tree
 * generator to grow a tree of `treeType`. Each block the generator sets passes through
 * `blockSetter`.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class TreePopulator extends GenerationFeature
{
    public static HashMap treePopulators;
    public final int iterations;
    public final PlacedCustomBlock logBlock;
    public final PlacedCustomBlock leavesBlock;
    public final TreeType treeType;
    /**
     * Receives every block the tree generator writes and decides whether it becomes the custom
     * log, the custom leaves, or the given vanilla data.
     */
    private final BlockDataSetter blockSetter;

    public TreePopulator(final String name, final String fileName, @NotNull final List worlds, final int amount, final int maxHeight, final int minHeight, final int iterations, final double chance, final PlacedCustomBlock logBlock, final PlacedCustomBlock leavesBlock, final TreeType treeType) {
        super(name, fileName, worlds, logBlock, amount, maxHeight, minHeight, chance);
        this.iterations = iterations;
        this.logBlock = logBlock;
        this.leavesBlock = leavesBlock;
        this.treeType = treeType;
        // Heights must differ: min 5 with max 5 throws, and `loadTrees` logs the message and skips
        // that entry.
        if (minHeight >= maxHeight) {
            throw new IllegalArgumentException("min_height must be less than max_height");
        }
        // Leaf materials become the custom leaves and log materials the custom log. Anything else
        // is written as vanilla data with physics off (`false`).
        this.blockSetter = ((block, data) -> {
            try {
                if (ItemUtils.isLeaves(data.getMaterial())) {
                    leavesBlock.placeBlock(null, block, true, false, true, false);
                }
                else {
                    if (ItemUtils.isLog(data.getMaterial())) {
                        logBlock.placeBlock(null, block, true, false, true, false);
                    }
                    else {
                        block.setBlockData(data, false);
                    }
                }
            }
            catch (Exception e) {
                PluginLogger.warn("Error while setting block " + ((block == null) ? "" : block));
                e.printStackTrace();
                Bukkit.getServer().getPluginManager().disablePlugin(Main.getInstance());
            }
            // Always reports the block as handled, even after a failure.
            return true;
        });
    }

    public boolean trySpawnAt(final Block block) {
        // Same as `spawnTree` with light checking turned on.
        return this.spawnTree(block, true);
    }

    public boolean spawnTree(final Block block, final boolean checkLight) {
        final Block switchBlock = block.getRelative(BlockFace.DOWN);
        // The block below the spot must pass `isAllowedMaterial`; otherwise no tree is grown and
        // false is returned.
        if (this.isAllowedMaterial(switchBlock.getType()))
        {
            try
            {
                return TreeGeneratorHolder.getGenerator().growTree(block.getLocation(), this.treeType, this.blockSetter, checkLight);
            }
            catch(Throwable t)
            {
                // A throwable from the generator is logged with the spot's coordinates, and true
                // is returned, so callers see it as handled.
                PluginLogger.error("Custom tree '" + name + "' failed to spawn at " + LocationFormatter.formatCoords(block.getLocation()), t);
                return true;
            }
        }
        return false;
    }

    public static void loadTrees(final ConfigFile cfg) {
        final List treePops = cfg.getList("trees_populators");
        if (treePops == null) {
            if (Main.configFile.getBoolean("debug.trees-populators.log-loading-no-populators")) {
                PluginLogger.log(ChatColor.YELLOW + "    No trees_populators found in file " + cfg.getFileName());
            }
            return;
        }
        final ItemRegistry itemRegistry = ItemRegistry.getInstance();
        final String namespace = cfg.getString("info.namespace");
        for (final String treePopID : (List<String>) treePops) {
            final ConfigurationSection popSec = cfg.getConfigurationSection("trees_populators." + treePopID);
            assert popSec != null;
            if (!popSec.getBoolean("enabled", true)) {
                if (Main.configFile.getBoolean("debug.trees-populators.log-loading-disabled")) {
                    PluginLogger.log("    Ignored disabled trees populator: " + treePopID + ", namespace: " + namespace);
                }
            }
            else {
                final String logName = popSec.getString("log");
                // `getItem` may return any custom item; `isPlacedBlock` confirms it is a placed
                // block before the cast when building the populator.
                final CustomItem logBlock = itemRegistry.getItem(logName);
                if (logBlock == null) {
                    PluginLogger.error("&cTree populator &6" + treePopID + " &cfailed to load. " + "Missing 'log'&c. " + "&6File: " + cfg.getPath());
                }
                else if (!PlacedCustomBlock.isPlacedBlock(logBlock)) {
                    PluginLogger.error("&cTree populator &6" + treePopID + " &cfailed to load. " + "Attribute 'log' is not a custom block '" + logName + "'&c. " + "&6File: " + cfg.getPath());
                }
                else {
                    final String leavesName = popSec.getString("leaves");
                    final CustomItem leavesBlock = itemRegistry.getItem(leavesName);
                    if (leavesBlock == null) {
                        PluginLogger.error("&cTree populator &6" + treePopID + " &cfailed to load. " + "Missing 'leaves'&c. " + "&6File: " + cfg.getPath());
                    }
                    else if (!PlacedCustomBlock.isPlacedBlock(leavesBlock)) {
                        PluginLogger.error("&cTree populator &6" + treePopID + " &cfailed to load. " + "Attribute 'leaves' is not a custom block '" + leavesName + "'&c. " + "&6File: " + cfg.getPath());
                    }
                    else {
                        // A missing `tree_type` or one that names no constant both fall back to
                        // TREE.
                        final TreeType treeType = EnumParser.parseEnumOrDefault(popSec.getString("tree_type", "TREE"), TreeType.class, TreeType.TREE);
                        TreePopulator treePop;
                        try {
                            // Missing heights default to max 100 and min 5; `amount` and
                            // `iterations` default to `getInt`'s 0.
                            treePop = new TreePopulator(treePopID, cfg.getPath(), popSec.getStringList("worlds"), popSec.getInt("amount"), popSec.getInt("max_height", 100), popSec.getInt("min_height", 5), popSec.getInt("iterations"), popSec.getDouble("chance"), (PlacedCustomBlock)logBlock, (PlacedCustomBlock)leavesBlock, treeType);
                        }
                        catch (IllegalArgumentException e) {
                            PluginLogger.error("&cTree populator &6" + treePopID + " &cfailed to load. " + e.getMessage() + "&c. " + "&6File: " + cfg.getPath());
                            continue;
                        }
                        // The leaves are added to `treeLeaves` before the biome check, so they
                        // stay recorded even if an unknown biome drops this populator.
                        ItemRegistry.getInstance().treeLeaves.add((PlacedCustomBlock)leavesBlock);
                        if (popSec.contains("biomes")) {
                            // Stays true only while every listed biome is known; one unknown biome
                            // drops the populator after logging each bad name.
                            boolean duplicateMobs = true;
                            for (final String biome : popSec.getStringList("biomes")) {
                                if (!treePop.addBiomeByName(biome)) {
                                    PluginLogger.error("[tree_populator} &6'" + treePopID + "'&c. " + "Error: Unknown biome &6'" + biome + "'&c. " + "&6File: " + cfg.getPath());
                                    duplicateMobs = false;
                                }
                            }
                            if (!duplicateMobs) {
                                continue;
                            }
                        }
                        if (popSec.contains("bottom_blocks")) {
                            for (final String mat : popSec.getStringList("bottom_blocks")) {
                                // Bottom block names are upper-cased, and names with no matching
                                // `Material` are ignored.
                                final Material material = EnumParser.parseEnumOrNull(mat.toUpperCase(), Material.class);
                                if (material != null) {
                                    treePop.addMaterial(material);
                                }
                            }
                        }
                        TreePopulator.treePopulators.put(treePopID, treePop);
                        // Attaches to every loaded world; `populate` skips those not in the
                        // populator's world list.
                        Bukkit.getWorlds().forEach(treePop::populate);
                    }
                }
            }
        }
    }

    @Override
    public void populate(final World world) {
        if (!this.isWorldAllowed(world)) {
            return;
        }
        // Reuses the world's existing `WorldTreePopulator` if one matches by equality; otherwise
        // creates one and adds it to `treeList`.
        WorldTreePopulator populator = (WorldTreePopulator)WorldTreePopulator.treeList.stream().filter(p -> world.equals(p.getWorld())).findFirst().orElseGet(() -> {
            final WorldTreePopulator worldTreePopulator = new WorldTreePopulator(world);
            WorldTreePopulator.treeList.add(worldTreePopulator);
            return worldTreePopulator;
        });
        populator.addFeature(this);
        populator.generate();
    }

    static {
        // Map of tree populators by id, filled by `loadTrees`; a repeated id replaces the earlier
        // entry.
        TreePopulator.treePopulators = new HashMap();
    }
}
