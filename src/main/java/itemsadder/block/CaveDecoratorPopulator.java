/*
 * Reads cave decorator definitions from a config file and attaches each one to the
 * `CaveWorldPopulator` of every world it allows. `loadCaveDecorators` walks the ids under
 * `cave_decorators`. It resolves the block, the position, the biomes and the bottom blocks,
 * registers the result in `caveDecorators`, and calls `populate` for each loaded world. `populate`
 * reuses the world's existing `CaveWorldPopulator` or creates one and records it in both static
 * collections. `isAllowedMaterial` widens the floor check for ceiling decorators.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class CaveDecoratorPopulator extends GenerationFeature
{
    /**
     * Keyed by decorator id; a later entry with the same id replaces the earlier one in this map.
     */
    public static HashMap caveDecorators = new HashMap();
    /**
     * Decides whether `CaveWorldPopulator.decorate` needs a solid floor or a solid block above.
     */
    public final DecoratorPosition position;

    public CaveDecoratorPopulator(final String name, final String fileName, @NotNull final List worlds, final PlacedCustomBlock placer, final int amount, final int maxHeight, final int minHeight, final double chance, final DecoratorPosition position) {
        super(name, fileName, worlds, placer, amount, maxHeight, minHeight, chance);
        this.position = position;
    }

    public static void loadCaveDecorators(final ConfigFile info) {
        final String namespace = info.getString("info.namespace");
        // Each element is used as an id naming a subsection under `cave_decorators`.
        final List blockPops = info.getList("cave_decorators");
        if (blockPops == null) {
            if (Main.configFile.getBoolean("debug.cave-decorators.log-loading-no-populators")) {
                PluginLogger.log(ChatColor.YELLOW + "    No cave_decorators found in file " + info.getFileName());
            }
            return;
        }
        for (final String popID : (List<String>) blockPops) {
            final ConfigurationSection popSec = info.getConfigurationSection("cave_decorators." + popID);
            assert popSec != null;
            // Decorators are enabled unless `enabled` is explicitly false; disabled ones are only
            // logged when the debug flag is set.
            if (!popSec.getBoolean("enabled", true)) {
                if (Main.configFile.getBoolean("debug.cave-decorators.log-loading-disabled")) {
                    PluginLogger.log("    Ignored disabled cave decorator: " + popID + ", namespace: " + namespace);
                }
            }
            else {
                final PlacedCustomBlock placer = ItemRegistry.getInstance().getBlockItemById(popSec.getString("block"));
                if (placer == null) {
                    PluginLogger.error("&cCave decorator &6" + popID + " &cfailed to load. " + "Unknown block &6" + popSec.getString("block") + "&c. " + "&6File: " + info.getPath());
                }
                else {
                    DecoratorPosition position;
                    // A missing or non-string `position` falls back to SURFACE. A string that
                    // names no constant drops the decorator after logging.
                    if (popSec.get("position") instanceof String) {
                        final String positionName = (String)popSec.get("position");
                        position = EnumParser.parseEnumOrNull(positionName, DecoratorPosition.class);
                        if (position == null) {
                            PluginLogger.error("&cCave decorator &6" + popID + " &cfailed to load. " + "Unknown 'position' &6" + positionName + "&c. " + "&6File: " + info.getPath());
                            continue;
                        }
                    }
                    else {
                        position = DecoratorPosition.SURFACE;
                    }
                    // The decorator is built before biomes are checked, so an unknown biome
                    // discards it before it is registered or attached to any world.
                    final CaveDecoratorPopulator pop = new CaveDecoratorPopulator(popID, info.getPath(), popSec.getStringList("worlds"), placer, popSec.getInt("amount"), popSec.getInt("max_height"), popSec.getInt("min_height"), popSec.getDouble("chance"), position);
                    if (popSec.contains("biomes")) {
                        // This flag stays true only while every listed biome is
                        // known; one unknown biome drops the whole decorator after all unknown
                        // names have been logged.
                        boolean allBiomesKnown = true;
                        for (final String biome : popSec.getStringList("biomes")) {
                            if (!pop.addBiomeByName(biome)) {
                                PluginLogger.error("[cave_decorator} &6'" + popID + "'&c. " + "Error: Unknown biome &6'" + biome + "'&c. " + "&6File: " + info.getPath());
                                allBiomesKnown = false;
                            }
                        }
                        if (!allBiomesKnown) {
                            continue;
                        }
                    }
                    // Bottom block names that don't match a `Material` are skipped without any
                    // message.
                    if (popSec.contains("bottom_blocks")) {
                        for (final String mat : popSec.getStringList("bottom_blocks")) {
                            final Material material = EnumParser.parseEnumOrNull(mat.toUpperCase(), Material.class);
                            if (material != null) {
                                pop.addMaterial(material);
                            }
                        }
                    }
                    CaveDecoratorPopulator.caveDecorators.put(popID, pop);
                    // Attaches to every currently loaded world; `populate` itself filters out
                    // worlds not listed for this decorator.
                    Bukkit.getWorlds().forEach(pop::populate);
                }
            }
        }
    }

    @Override
    public boolean isAllowedMaterial(final Material material) {
        // An empty allowed list accepts any material below. A CEILING decorator also accepts the
        // three air kinds below it, since it hangs with open space underneath. Otherwise the
        // material must be listed.
        return allowedMaterials.isEmpty() || (this.position == DecoratorPosition.CEILING && (material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR)) || allowedMaterials.contains(material);
    }

    @Override
    public void populate(final World world) {
        if (!this.isWorldAllowed(world)) {
            return;
        }
        // Looks up the world's populator by world equality; on a miss, a new one is created and
        // registered before use.
        final CaveWorldPopulator populator = (CaveWorldPopulator)CaveWorldPopulator.worldPopulators.stream().filter(p -> world.equals(p.getWorld())).findFirst().orElseGet(() -> {
            final CaveWorldPopulator caveWorldPopulator = new CaveWorldPopulator(world);
            CaveWorldPopulator.worldPopulators.add(caveWorldPopulator);
            // `byWorld` is keyed by world UID, so lookups by UID find the same instance as the
            // list.
            CaveWorldPopulator.byWorld.put(world.getUID(), caveWorldPopulator);
            return caveWorldPopulator;
        });
        populator.addFeature(this);
        // `CaveWorldPopulator.generate` has an empty body, so this call does not attach anything
        // to the world.
        populator.generate();
    }
}
