/*
 * Reads surface decorator definitions from a config file and attaches each to the
 * `SurfaceWorldPopulator` of every world it allows. `loadSurfaceDecorators` walks the ids under
 * `surface_decorators`. It resolves the block, builds the decorator, validates biomes, collects
 * bottom blocks, registers the decorator in `surfaceDecorators`, and calls `populate` for each
 * loaded world. `populate` reuses the world's existing populator or creates and registers one,
 * adds this feature, and has that populator attach itself to the world.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class SurfaceDecoratorPopulator extends GenerationFeature
{
    /**
     * Keyed by decorator id; a repeated id replaces the earlier entry.
     */
    public static Map surfaceDecorators = new HashMap();

    protected SurfaceDecoratorPopulator(final String name, final String file, @NotNull final List worlds, final PlacedCustomBlock placer, final int amount, final int maxHeight, final int minHeight, final double chance) {
        super(name, file, worlds, placer, amount, maxHeight, minHeight, chance);
    }

    @Override
    public void populate(final World world) {
        if (!this.isWorldAllowed(world)) {
            return;
        }
        // World populators are matched by world equality; only the list is updated here, with no
        // per-UID index.
        final SurfaceWorldPopulator populator = (SurfaceWorldPopulator)SurfaceWorldPopulator.worldPopulators.stream().filter(p -> world.equals(p.getWorld())).findFirst().orElseGet(() -> {
            final SurfaceWorldPopulator surfaceWorldPopulator = new SurfaceWorldPopulator(world);
            SurfaceWorldPopulator.worldPopulators.add(surfaceWorldPopulator);
            return surfaceWorldPopulator;
        });
        populator.addFeature(this);
        populator.generate();
    }

    public static void loadSurfaceDecorators(final ConfigFile info) {
        final ItemRegistry itemRegistry = ItemRegistry.getInstance();
        final String namespace = info.getString("info.namespace");
        final List blockPops = info.getList("surface_decorators");
        if (blockPops == null) {
            if (Main.configFile.getBoolean("debug.surface-decorators.log-loading-no-populators")) {
                PluginLogger.log(ChatColor.YELLOW + "    No surface_decorators found in file " + info.getFileName());
            }
            return;
        }
        for (final String popID : (List<String>) blockPops) {
            final ConfigurationSection popSec = info.getConfigurationSection("surface_decorators." + popID);
            // The `assert` only runs with assertions enabled; otherwise a missing section fails on
            // the next line.
            assert popSec != null;
            // Decorators are enabled unless `enabled` is explicitly false.
            if (!popSec.getBoolean("enabled", true)) {
                if (Main.configFile.getBoolean("debug.surface-decorators.log-loading-disabled")) {
                    PluginLogger.log("    Ignored disabled surface decorator: " + popID + ", namespace: " + namespace);
                }
            }
            else {
                final PlacedCustomBlock placer = itemRegistry.getBlockItemById(popSec.getString("block"));
                if (placer == null) {
                    PluginLogger.error("[surface_decorator} &6'" + popID + "'. " + "&cError: Unknown block &6'" + popSec.getString("block") + "'&c. " + "&6File: " + info.getPath());
                }
                else {
                    SurfaceDecoratorPopulator pop;
                    // An `IllegalArgumentException` thrown while building the decorator is logged
                    // with its message, and that entry is skipped.
                    try {
                        pop = new SurfaceDecoratorPopulator(popID, info.getPath(), popSec.getStringList("worlds"), placer, popSec.getInt("amount"), popSec.getInt("max_height"), popSec.getInt("min_height"), popSec.getDouble("chance"));
                    }
                    catch (IllegalArgumentException e) {
                        PluginLogger.error("[surface_decorator} &6'" + popID + "'. " + "&cError: " + e.getMessage() + "&c. " + "&6File: " + info.getPath());
                        continue;
                    }
                    if (popSec.contains("biomes")) {
                        // Stays true only while every listed biome is known; any unknown biome
                        // drops the decorator after all unknown names are logged.
                        boolean duplicateMobs = true;
                        for (final String biome : popSec.getStringList("biomes")) {
                            if (!pop.addBiomeByName(biome)) {
                                PluginLogger.error("[surface_decorator} &6'" + popID + "'. " + "&cError: Unknown biome &6'" + biome + "'&c. " + "&6File: " + info.getPath());
                                duplicateMobs = false;
                            }
                        }
                        if (!duplicateMobs) {
                            continue;
                        }
                    }
                    if (popSec.contains("bottom_blocks")) {
                        for (final String mat : popSec.getStringList("bottom_blocks")) {
                            // Names are upper-cased before matching `Material`, and unmatched
                            // names are ignored.
                            final Material material = EnumParser.parseEnumOrNull(mat.toUpperCase(), Material.class);
                            if (material != null) {
                                pop.addMaterial(material);
                            }
                        }
                    }
                    SurfaceDecoratorPopulator.surfaceDecorators.put(popID, pop);
                    // `populate` skips worlds that the decorator's world list doesn't allow.
                    Bukkit.getWorlds().forEach(pop::populate);
                }
            }
        }
    }
}
