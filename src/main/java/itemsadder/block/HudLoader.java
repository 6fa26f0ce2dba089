/*
 * Reads the huds section of every config file known to the item registry and turns each enabled
 * entry into a HUD template keyed by its namespaced id. The type field picks STATUS, FRAMES or
 * CUSTOM. STATUS and FRAMES need font images already registered by the pack generator, and an
 * entry is skipped with an error when any image is missing. An unknown or absent type builds
 * nothing. Each template is built with a null holder, given its triggers by addTriggers, stored in
 * huds and given a HUD permission, and its stat name is recorded when one is set.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public class HudLoader {
    final Plugin plugin;
    final ItemRegistry manager;

    /**
     * Templates by namespaced id. A later entry with the same id replaces the earlier one, because
     * HashMap.put overwrites.
     */
    public final HashMap<String, HudElement> huds = new HashMap<>();

    /**
     * Only stored and reported here; loadHuds does not check it.
     */
    private boolean enabled = true;

    /**
     * Stat names of built HUDs in load order. The same name can appear more than once, because it
     * is added without a check.
     */
    public final List<String> statNames = new ArrayList<>();

    public HudLoader(Plugin plugin, ItemRegistry manager)
    {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void loadHuds(){
        for (ConfigFile config : manager.getItemValues()) {
            // Keys of the file's huds section. A null result means the file has none, and the file
            // is skipped.
            final List<String> hudList = config.getSectionKeys("huds");

            String finalMainPackNamespace;

            if (hudList == null) {
                if(Main.configFile.getBoolean("debug.items.log-huds-loading"))
                    PluginLogger.log(ChatColor.YELLOW + "    No huds found in file " + config.getFileName());
                continue;
            }

            // Namespace shared by every HUD in the file. It forms the first part of each
            // namespaced id.
            finalMainPackNamespace = config.getString("info.namespace");
            int index = 0;

            for (String hudKey : hudList) {
                if (Main.configFile.getBoolean("debug.items.log-huds-loading")) 
                    PluginLogger.log("    Detected HUD: " + hudKey);

                // The enabled flag defaults to true, so only an explicit false skips the entry.
                if (!config.getBoolean("huds." + hudKey + ".enabled", true)) {
                    if (Main.configFile.getBoolean("debug.items.log-huds-loading"))
                        PluginLogger.log("    Skip disabled HUD");
                    continue;
                }

                HudElement hud = null;

                // Bounds are read in the order given. The ValueHudElement constructor swaps them
                // later if min is greater than max, but the FRAMES count below uses them
                // unswapped.
                final int start = config.getInt("huds." + hudKey + ".value.min");
                final int end = config.getInt("huds." + hudKey + ".value.max");

                // May be null. STATUS and FRAMES pass it as is, while CUSTOM reads the same key
                // again with a "no_stat" fallback.
                @Nullable String statName = config.getString("huds." + hudKey + ".value.player_stat_name");
                // A missing type falls back to the empty string, which matches no case, so hud
                // stays null.
                switch (config.getString("huds." + hudKey + ".type", "")) {
                    case "STATUS":
                        // Images are looked up by the namespaced ids given in the config. All
                        // three are checked before giving up, so each missing one gets its own
                        // error line.
                        FontImage positiveImage = (FontImage) manager.packGenerator.fontImagesByNamespacedId.get(config.getString("huds." + hudKey + ".images.positive"));
                        FontImage halfImage = (FontImage) manager.packGenerator.fontImagesByNamespacedId.get(config.getString("huds." + hudKey + ".images.half"));
                        FontImage negativeImage = (FontImage) manager.packGenerator.fontImagesByNamespacedId.get(config.getString("huds." + hudKey + ".images.negative"));

                        if (positiveImage == null) {
                            PluginLogger.error("Failed to load positive font_image for hud " + hudKey + ". font_image doesn't exists. " + config.getFilePath());
                        }
                        if (halfImage == null) {
                            PluginLogger.error("Failed to load half font_image for hud " + hudKey + ". font_image doesn't exists. " + config.getFilePath());
                        }
                        if (negativeImage == null) {
                            PluginLogger.error("Failed to load negative font_image for hud " + hudKey + ". font_image doesn't exists. " + config.getFilePath());
                        }
                        if (positiveImage == null || halfImage == null || negativeImage == null) break;

                        // The direction defaults to RIGHT. HudDirection.valueOf throws
                        // IllegalArgumentException for a name that is not a constant, which ends
                        // loadHuds. value.start is passed as the default value and the show flags
                        // default to true.
                        StatusHud statusHudElement = new StatusHud(null,
                                finalMainPackNamespace,
                                hudKey,
                                statName,
                                HudDirection.valueOf(config.getString("huds." + hudKey + ".direction", "RIGHT")),
                                positiveImage,
                                halfImage,
                                negativeImage,
                                config.getInt("huds." + hudKey + ".x_position_pixels"),
                                end,
                                config.getBoolean("huds." + hudKey + ".show.auto", true),
                                config.getBoolean("huds." + hudKey + ".show.creative", true),
                                config.getBoolean("huds." + hudKey + ".show.underwater", true),
                                config.getBoolean("huds." + hudKey + ".show.riding", true),
                                config.getInt("huds." + hudKey + ".value.start"),
                                start,
                                end,
                                config.getStringList("huds." + hudKey + ".worlds")
                        );
                        // Triggers are attached to the template before it is stored.
                        addTriggers(config, hudKey, statusHudElement);
                        huds.put(statusHudElement.getNamespacedID(), statusHudElement);
                        hud = statusHudElement;
                        break;

                    case "FRAMES":
                        List<String> imagesFrames = config.getStringList("huds." + hudKey + ".images.frames");

                        // one frame is expected for every value from min to max
                        int framesAmount = 0;
                        // Counts end - start + 1 values. For min 0 and max 10 that is 11 frames,
                        // and when min is above max the count is 0.
                        for (int i = start; i <= end; i++) {
                            framesAmount++;
                        }

                        // A mismatch logs an error and builds nothing. When min is above max, any
                        // non-empty frame list fails here.
                        if (imagesFrames.size() != framesAmount) {
                            PluginLogger.error("Frames amount " + imagesFrames.size() + " is different from total amount of possible values " + framesAmount + " (" + start + " to " + end + ")" + " of hud '" + hudKey + "'. File: " + config.getFilePath());
                            break;
                        }

                        List<FontImage> frameImages = new ArrayList<>();
                        // Tracks the value each frame stands for, used only in the error message.
                        // The third frame of a HUD with min 5 is reported as frame 7.
                        int frameIndex = start;
                        for (String frameId : imagesFrames) {
                            FontImage frame = (FontImage) manager.packGenerator.fontImagesByNamespacedId.get(frameId);
                            // A missing frame is logged and left out; the HUD is then not built,
                            // so later frames never shift toward lower values.
                            if (frame == null) {
                                PluginLogger.error("font_image '" + frameId + "'" + " not found for frame '" + frameIndex + "' of hud '" + hudKey + "'. File: " + config.getFilePath());
                            } else {
                                frameImages.add(frame);
                            }
                            frameIndex++;
                        }
                        // The list is empty when the configured frame list was itself empty, which
                        // passes the count check only when min is above max, or when every lookup
                        // failed.
                        if (frameImages.isEmpty()) {
                            PluginLogger.error("No frame specified for hud '" + hudKey + "'. File: " + config.getFilePath());
                            break;
                        }
                        if (frameImages.size() != imagesFrames.size()) break;
                        FramesHud framesHudElement = new FramesHud(null,
                                finalMainPackNamespace,
                                hudKey,
                                statName,
                                frameImages,
                                config.getInt("huds." + hudKey + ".x_position_pixels"),
                                config.getBoolean("huds." + hudKey + ".show.auto", true),
                                config.getBoolean("huds." + hudKey + ".show.creative", true),
                                config.getBoolean("huds." + hudKey + ".show.underwater", true),
                                config.getBoolean("huds." + hudKey + ".show.riding", true),
                                config.getInt("huds." + hudKey + ".value.start"),
                                start,
                                end,
                                config.getStringList("huds." + hudKey + ".worlds")
                        );
                        addTriggers(config, hudKey, framesHudElement);
                        huds.put(framesHudElement.getNamespacedID(), framesHudElement);
                        hud = framesHudElement;
                        break;

                    case "CUSTOM":
                        // CUSTOM needs no images at load time. Its list starts empty and is filled
                        // through addImage and the related methods.
                        CompositeHud hudElement = new CompositeHud(null,
                                finalMainPackNamespace,
                                hudKey,
                                config.getString("huds." + hudKey + ".value.player_stat_name", "no_stat"),
                                config.getInt("huds." + hudKey + ".x_position_pixels"),
                                config.getBoolean("huds." + hudKey + ".show.auto", true),
                                config.getBoolean("huds." + hudKey + ".show.creative", true),
                                config.getBoolean("huds." + hudKey + ".show.underwater", true),
                                config.getBoolean("huds." + hudKey + ".show.riding", true),
                                config.getInt("huds." + hudKey + ".value.start"),
                                start,
                                end,
                                config.getStringList("huds." + hudKey + ".worlds")
                        );
                        addTriggers(config, hudKey, hudElement);
                        // Stored under the same namespaced id scheme as the other types, so a
                        // CUSTOM entry can replace a STATUS or FRAMES entry with the same key in
                        // the same namespace.
                        huds.put(hudElement.getNamespacedID(), hudElement);
                        hud = hudElement;
                        break;
                }

                // Only built HUDs reach this point. Skipped or failed entries register no
                // permission and no stat name.
                if (hud != null) {
                    PermissionChecks.registerHudPermission(hud.getNamespacedID());
                    // Uses the statName read before the switch. A CUSTOM HUD without
                    // player_stat_name therefore adds nothing here, even though its element got
                    // "no_stat".
                    if (statName != null) {
                        statNames.add(statName);
                    }

                }
            }
            index++;
        }
    }

    /**
     * Reads the optional value.triggers section and attaches listeners to the template. Over-time
     * triggers become change listeners, food and respawn events become update handlers, and
     * on_min_value actions become threshold listeners. Each key is matched by prefix, so several
     * triggers of one kind can coexist under keys such as generic_over_time_1 and
     * generic_over_time_2. Keys with no known prefix are ignored.
     */
    void addTriggers(ConfigFile config, String hudKey, ValueHudElement hudElement) {
        // Without the triggers section nothing is attached.
        if (!config.contains("huds." + hudKey + ".value.triggers")) {
            return;
        }

        if (config.contains("huds." + hudKey + ".value.triggers.decrement")) {
            ConfigurationSection decrements = config.getSection("huds." + hudKey + ".value.triggers.decrement");
            // getKeys(false) returns only direct children, one per trigger.
            for (String decrement : decrements.getKeys(false)) {
                // decrement amounts are stored negated, except for food level changes
                if (decrement.startsWith("generic_over_time")) {
                    // For example, an amount of 0.5 is passed as -0.5. Both sky light bounds fall
                    // back to -1 when absent.
                    hudElement.addChangeListener(new GenericOverTime(
                            decrements.getInt(decrement + ".every_ticks"),
                            -(float) decrements.getDouble(decrement + ".amount"),
                            decrements.getInt(decrement + ".min_sky_light", -1),
                            decrements.getInt(decrement + ".max_sky_light", -1)
                    ));
                } else if (decrement.startsWith("biome_over_time")) {
                    // The biome is given as a key string and parsed through the server bridge. The
                    // other fields are read as for generic_over_time.
                    hudElement.addChangeListener(new BiomeExcludedOverTime(
                            BridgeAccess.getInstance().bridge.parseKey(decrements.getString(decrement + ".biome")),
                            decrements.getInt(decrement + ".every_ticks"),
                            -(float) decrements.getDouble(decrement + ".amount"),
                            decrements.getInt(decrement + ".min_sky_light", -1),
                            decrements.getInt(decrement + ".max_sky_light", -1)
                    ));
                } else if (decrement.startsWith("food_level_change")) {
                    hudElement.addUpdateHandler(new DecrementOnFoodLevel(
                            (float) decrements.getDouble(decrement + ".amount")
                    ));
                }
            }
        }

        if (config.contains("huds." + hudKey + ".value.triggers.increment")) {
            ConfigurationSection increments = config.getSection("huds." + hudKey + ".value.triggers.increment");
            for (String increment : increments.getKeys(false)) {
                // Increments keep the configured sign. The two over-time kinds below read the same
                // fields as their decrement counterparts.
                if (increment.startsWith("food_level_change")) {
                    hudElement.addUpdateHandler(new IncrementOnFoodLevel(
                            (float) increments.getDouble(increment + ".amount")
                    ));
                } else if (increment.startsWith("player_respawn")) {
                    hudElement.addUpdateHandler(new IncrementOnRespawn(
                            (float) increments.getDouble(increment + ".amount")
                    ));
                } else if (increment.startsWith("generic_over_time")) {
                    hudElement.addChangeListener(new GenericOverTime(
                            increments.getInt(increment + ".every_ticks"),
                            (float) increments.getDouble(increment + ".amount"),
                            increments.getInt(increment + ".min_sky_light", -1),
                            increments.getInt(increment + ".max_sky_light", -1)
                    ));
                } else if (increment.startsWith("biome_over_time")) {
                    hudElement.addChangeListener(new BiomeExcludedOverTime(
                            BridgeAccess.getInstance().bridge.parseKey(increments.getString(increment + ".biome")),
                            increments.getInt(increment + ".every_ticks"),
                            (float) increments.getDouble(increment + ".amount"),
                            increments.getInt(increment + ".min_sky_light", -1),
                            increments.getInt(increment + ".max_sky_light", -1)
                    ));
                }
            }
        }

        if (config.contains("huds." + hudKey + ".value.triggers.on_min_value")) {
            // Each child key under on_min_value is one action, matched by prefix.
            List<String> events = config.getSectionKeys("huds." + hudKey + ".value.triggers.on_min_value");
            for (String line : events) {
                if (line.startsWith("damage_player")) {
                    // Fires when the value is at or below the template's lower bound. The
                    // ValueHudElement constructor has already ordered that bound, so it holds even
                    // if min and max were swapped in the config.
                    hudElement.addThresholdListener(new DamageByValue(
                            config.getInt("huds." + hudKey + ".value.triggers.on_min_value." + line + ".every_ticks"),
                            (float) config.getDouble("huds." + hudKey + ".value.triggers.on_min_value." + line + ".damage"),
                            hudElement.getMinValue(),
                            Comparison.LESS_EQUAL
                    ));
                } else if (line.startsWith("potion_effect")) {
                    // An unknown potion type logs an error and skips only this action; the
                    // remaining keys are still read.
                    PotionEffectType potionType = config.getPotionEffectType("huds." + hudKey + ".value.triggers.on_min_value." + line + ".type");
                    if (potionType == null) {
                        PluginLogger.error("Invalid 'type' for 'potion_effect' of " + " HUD '" + hudKey + "'. File: " + config.getFilePath());
                        continue;
                    }
                    // The damage key is read for potion actions too. Particles and the icon fall
                    // back to true when absent.
                    hudElement.addThresholdListener(new PotionEffectByValueOverTime(
                            config.getInt("huds." + hudKey + ".value.triggers.on_min_value." + line + ".every_ticks"),
                            (float) config.getDouble("huds." + hudKey + ".value.triggers.on_min_value." + line + ".damage"),
                            new PotionEffectAction(
                                    potionType,
                                    config.getInt("huds." + hudKey + ".value.triggers.on_min_value." + line + ".amplifier"),
                                    config.getInt("huds." + hudKey + ".value.triggers.on_min_value." + line + ".duration"),
                                    config.getBoolean("huds." + hudKey + ".value.triggers.on_min_value." + line + ".ambient"),
                                    config.getBoolean("huds." + hudKey + ".value.triggers.on_min_value." + line + ".particles", true),
                                    config.getBoolean("huds." + hudKey + ".value.triggers.on_min_value." + line + ".icon", true)
                            ),
                            Comparison.LESS_EQUAL
                    ));
                }
            }
        }
    }
}
