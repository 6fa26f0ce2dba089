/*
 * Rebuilds the entity populator registry from the "entities_populators" section of every item
 * config file. The registry is cleared first, so each call replaces what an earlier call loaded.
 * Each entry is checked for its enabled flag, id characters and a referenced entity known to
 * EntityManager, then chance, amount, worlds, biomes, weather, time windows, light level and spawn
 * logic are read. Only entries with a spawn_logic section are built and registered; most problems
 * log an error and skip the entry, while bad biome, weather or time values only drop those values
 * and an entry without spawn_logic only gets a warning.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;

public class EntityPopulatorLoader {

    public static void loadEntityPopulators() {
        // Clearing before the loop keeps a reload from keeping populators whose config entries
        // were removed or disabled.
        EntityPopulatorRegistry.getInstance().clear();
        ItemRegistry registry = ItemRegistry.getInstance();

        for (ConfigFile configFile : registry.getItemValues()) {
            String namespace = configFile.getString("info.namespace");
            // Blocks the namespace the same way the entity loader does, whether or not the file
            // defines populators.
            registry.blockedKeys.add(namespace);

            List<String> entityKeys = configFile.getKeysAt("entities_populators");
            if (entityKeys == null) {
                // Uses the items debug flags, not the entities ones.
                if (Main.configFile.isEnabled("debug.items.log-items-loading")) {
                    PluginLogger.log(ChatColor.YELLOW + "    No entity populator found in file " + configFile.getFileName());
                }
                continue;
            }

            // The loading boss bar shows progress per namespace, updated only for files that have
            // populators.
            ItemRegistry.loadingBossBar.setTitle("Entities Populators '" + namespace + "'...");
            for (String eId : entityKeys) {
                ConfigSection entityPopulatorSection = configFile.getSectionWrapper("entities_populators." + eId);
                assert entityPopulatorSection != null;
                // "enabled" defaults to true; a disabled entry is skipped before any validation,
                // so its bad values produce no errors.
                if (!entityPopulatorSection.getBooleanOr("enabled", true)) {
                    if (Main.configFile.isEnabled("debug.items.log-items-loading-disabled")) {
                        PluginLogger.log("    Ignored disabled entities_populators: " + eId + ", namespace: " + namespace);
                    }
                    continue;
                }
                if (Main.configFile.isEnabled("debug.items.log-items-loading")) {
                    PluginLogger.log("    Loading entities_populators: " + eId);
                }
                // The id is checked with the resource pack namespace rules, and the allowed
                // characters are logged to help fix it.
                if (!ResourcePackBuilder.isValidNamespace(eId)) {
                    PluginLogger.error("[Entities] Non [a-z0-9_.-] character in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                    ResourcePackBuilder.logAllowedCharacters();
                    continue;
                }

                String entity = entityPopulatorSection.getString("entity");
                if (entity == null) {
                    PluginLogger.error("[Entities] Missing entity in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                    continue;
                }

                // The "entity" string is resolved through EntityManager; a null result means no
                // entity is known under that name.
                EntitySettings entitySettings = EntityManager.getInstance().getEntityType(entity);
                if (entitySettings == null) {
                    PluginLogger.error("[Entities] Invalid entity '" + entity + "' in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                    continue;
                }

                // Defaults when absent: chance 15.0 and amount 1.
                float chance = entityPopulatorSection.getFloatOr("chance", 15.0f);
                int amount = entityPopulatorSection.getIntOr("amount", 1);
                List<String> worlds = entityPopulatorSection.getStringList("worlds");

                List<NamespacedKey> biomes = new ArrayList<>();
                // Each biome is parsed with "minecraft" passed as the fallback namespace; an
                // invalid value logs through the callback and, when it yields null, is left out
                // while the populator still loads.
                for (String biomeStr : entityPopulatorSection.getStringList("biomes")) {
                    NamespacedKey biomeKey = ConfigFile.parseNamespacedKey(
                            biomeStr,
                            "minecraft",
                            true,
                            s -> PluginLogger.error("[Entities] Invalid biome namespaced ID '" + biomeStr + "' in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath())
                    );
                    if (biomeKey != null) {
                        biomes.add(biomeKey);
                    }
                }

                List<String> errors = new ArrayList<>();
                // Weather problems are collected into the list and logged, but the entry is still
                // registered with whatever weather list came back.
                List<Weather> weather = entityPopulatorSection.getEnumListOr(Weather.class, "weather", errors);
                if (!errors.isEmpty()) {
                    PluginLogger.error("[Entities] Invalid weather in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                    for (String error : errors) {
                        PluginLogger.error("[Entities] - " + error);
                    }
                }

                List<IntRange> time = new ArrayList<>();
                // Time is read only when "time" is a section; any other value leaves the list
                // empty. Each child key is one window, e.g. day: {min: 0, max: 12000} gives
                // IntRange(0, 12000), with missing bounds defaulting to 0.
                if (entityPopulatorSection.getRaw("time") instanceof ConfigurationSection) {
                    ConfigSection timeSection = entityPopulatorSection.getSectionWrapper("time");
                    assert timeSection != null;
                    Set<String> timeKeys = timeSection.getKeys(false);
                    for (String timeKey : timeKeys) {
                        int min = timeSection.getIntOr(timeKey + ".min", 0);
                        int max = timeSection.getIntOr(timeKey + ".max", 0);
                        if (min > max) {
                            PluginLogger.error("[Entities] Invalid time in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                            // This continue is in the inner loop, so a reversed window such as
                            // 13000..1000 drops only that window and the populator keeps the rest.
                            continue;
                        }
                        time.add(new IntRange(min, max));
                    }
                }

                // Stays null when "light_level" is absent or not a section.
                IntRange lightLevel = null;
                if (entityPopulatorSection.getRaw("light_level") instanceof ConfigurationSection) {
                    ConfigSection lightLevelSection = entityPopulatorSection.getSectionWrapper("light_level");
                    assert lightLevelSection != null;
                    int min = lightLevelSection.getIntOr("min", 0);
                    int max = lightLevelSection.getIntOr("max", 0);
                    if (min > max) {
                        PluginLogger.error("[Entities] Invalid light level in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                        // Unlike a bad time window, this continue is in the outer loop, so a
                        // reversed light range skips the whole populator.
                        continue;
                    }
                    lightLevel = new IntRange(min, max);
                }

                SpawnLogicBuilder spawnLogicBuilder = new SpawnLogicBuilder();

                if (entityPopulatorSection.getRaw("spawn_logic") instanceof ConfigurationSection) {
                    ConfigSection spawnLogicSection = entityPopulatorSection.getSectionWrapper("spawn_logic");
                    assert spawnLogicSection != null;

                    // Checking the path first separates a missing method from an unparseable one
                    // in the error messages.
                    if (!spawnLogicSection.hasPath("method")) {
                        PluginLogger.error("[Entities] Missing method in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                        continue;
                    }

                    // getEnumOr returns null for an unrecognised name, which the next check
                    // catches.
                    spawnLogicBuilder.setMethod((SpawnMethod) spawnLogicSection.getEnumOr("method", SpawnMethod.class, null));
                    if (spawnLogicBuilder.getMethod() == null) {
                        PluginLogger.error("[Entities] Invalid method in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                        continue;
                    }

                    spawnLogicBuilder.setTypes(spawnLogicSection.getEntityTypes("types"));
                    // An empty types list skips the populator.
                    if (spawnLogicBuilder.getTypes().isEmpty()) {
                        PluginLogger.error("[Entities] Missing types in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
                        continue;
                    }

                    LocationRange locationRange = null;
                    // Read from the populator section itself, not from spawn_logic; each bound
                    // left out, e.g. no "y.min", is passed as null.
                    if (entityPopulatorSection.getRaw("location_range") instanceof ConfigurationSection) {
                        ConfigSection locationRangeSection = entityPopulatorSection.getSectionWrapper("location_range");
                        assert locationRangeSection != null;
                        PositionBound minLocation = new PositionBound(
                                locationRangeSection.nullableInt("x.min", null),
                                locationRangeSection.nullableInt("y.min", null),
                                locationRangeSection.nullableInt("z.min", null)
                        );
                        PositionBound maxLocation = new PositionBound(
                                locationRangeSection.nullableInt("x.max", null),
                                locationRangeSection.nullableInt("y.max", null),
                                locationRangeSection.nullableInt("z.max", null)
                        );
                        locationRange = new LocationRange(minLocation, maxLocation);
                    }

                    EntityPopulatorBuilder builder = EntityPopulator.builder()
                            .setEntity(entitySettings)
                            .setChance(chance)
                            .setAmount(amount)
                            .setBiomes(biomes)
                            .setWorlds(worlds)
                            .setSpawnLogic(spawnLogicBuilder.build())
                            .setLocationRange(locationRange)
                            .setWeather(weather)
                            .setTimes(time)
                            .setLightLevel(lightLevel);

                    // Building or registering may throw IllegalArgumentException; its message is
                    // logged and the entry skipped.
                    try {
                        EntityPopulatorRegistry.getInstance().register(builder.build());
                    } catch (IllegalArgumentException e) {
                        PluginLogger.error("[Entities] Failed to register entities_populators '" + namespace + ":" + eId + "'. " + e.getMessage() + " File:" + configFile.getFilePath());
                        continue;
                    }
                    PluginLogger.devLog("Loaded entities_populators: " + eId + ". File: " + configFile.getFilePath());
                    // Skips the missing spawn_logic warning below.
                    continue;
                }

                // Reached only when spawn_logic is absent or not a section; logged as a warning
                // and nothing is registered.
                PluginLogger.warn("[Entities] Missing spawn_logic in entities_populators '" + namespace + ":" + eId + "' in yml file: " + configFile.getFilePath());
            }
        }
    }
}
