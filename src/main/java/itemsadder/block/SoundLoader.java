/*
 * Loads the "sounds" sections of every item config into JukeboxSongConfig entries grouped by
 * namespace, and works out how long each sound file plays. loadSounds validates each sound key and
 * reads sound-level defaults. It then gathers variants from "variant*" sub-sections, a "path"
 * string and a "paths" list through createVariant and findSoundFile, and stores the built entry in
 * soundsByNamespace. Missing durations are resolved from an in-memory map, then the tmp_ogg
 * info.yml disk cache, then FFmpeg. Finally, entries with jukebox enabled are handed to the
 * platform bridge; cleanupCache separately prunes cache entries whose source file is gone.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.jetbrains.annotations.Nullable;

public class SoundLoader {
    /**
     * Per-load memory of file durations keyed by the sound file; loadSounds clears it before and
     * after each run, so it only saves repeated lookups within one load.
     */
    private static final Map<File, Float> durationCache = new HashMap<>();

    public static File getTmpOggFolder() {
        return new File(Main.getInstance().getDataFolder(), "storage" + File.separator + "cache" + File.separator + "tmp_ogg");
    }

    /**
     * Builds a fresh ConfigFile handle for storage/cache/tmp_ogg/info.yml on each call and creates
     * the folder if missing; a failed mkdirs is logged but the handle is still returned.
     */
    public static ConfigFile getTmpOggConfig() {
        File folder = getTmpOggFolder();
        String path = "storage/cache/tmp_ogg/info.yml";
        @Nullable ConfigFile configFile = new ConfigFile(Main.getInstance(), true, path, false, false);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                PluginLogger.error("Failed to create tmp folder for ogg sounds: " + folder.getAbsolutePath());
            }
        }
        return configFile;
    }

    /**
     * The section is keyed by the file's absolute path passed through PathUtils.toKey, and is
     * created if absent.
     */
    public static ConfigSection getCacheEntry(ConfigFile cacheConfig, File f) {
        return cacheConfig.getOrCreateSection(PathUtils.toKey(f.getAbsolutePath()));
    }

    public static ConfigSection getTmpCacheEntry(File f) {
        return getTmpOggConfig().getOrCreateSection(PathUtils.toKey(f.getAbsolutePath()));
    }

    /**
     * A stored duration counts only when the entry's last_modified (0 if missing) is not older
     * than the file's own timestamp. For example, an entry saved at 1000 for a file now stamped
     * 2000 returns null and forces a fresh measurement. Null is also returned when no duration was
     * stored.
     */
    @Nullable
    public static Float getCachedDuration(ConfigFile config, File file) {
        ConfigSection cacheSection = getCacheEntry(config, file);
        long lastModified = cacheSection.getLongOr("last_modified", 0);
        if (lastModified < file.lastModified()) {
            return null;
        }
        if (cacheSection.hasPath("duration")) {
            return cacheSection.getFloatOrNull("duration", null);
        }
        return null;
    }

    /**
     * Rebuilt on every loadSounds call; getSoundsByNamespace exposes this same map, not a copy.
     */
    private static final Map<String, List<JukeboxSongConfig>> soundsByNamespace = new HashMap<>();

    public static void loadSounds() {
        try {
            durationCache.clear();
            soundsByNamespace.clear();

            ItemRegistry customBlock = ItemRegistry.getInstance();
            for (ConfigFile cf : customBlock.getItemValues()) {
                String namespace = cf.getString("info.namespace");
                // Ensures the namespace has a map in ItemRegistry's namespaceMap even when the
                // file defines no sounds.
                customBlock.namespaceMap.putIfAbsent(namespace, new HashMap());
                ConfigFile soundsConfig;
                // A read failure here ends loadSounds entirely, so files after this one and the
                // jukebox hand-off below are skipped; the finally block still clears
                // durationCache.
                try {
                    soundsConfig = cf.loadWithSeparator('~');
                } catch (IOException | InvalidConfigurationException exception) {
                    PluginLogger.error("[Items] Failed to load sounds config file: " + cf.getFilePath(), exception);
                    return;
                }

                List<String> keys = soundsConfig.getKeysAt("sounds");
                // A file without sounds is skipped, with a yellow notice only when
                // debug.items.log-items-loading is on.
                if (keys.isEmpty()) {
                    if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                        PluginLogger.log(ChatColor.YELLOW + "    No sound found in file " + cf.getFilePath());
                    continue;
                }

                ItemRegistry.loadingBossBar.setTitle("Sounds '" + namespace + "'...");
                for (String key : keys) {
                    ConfigSection soundSection = cf.getSectionWrapper("sounds." + key);
                    assert soundSection != null;

                    // Check if enabled
                    if (!soundSection.getBooleanOr("enabled", true)) {
                        if (Main.configFile.getBoolean("debug.items.log-items-loading-disabled"))
                            PluginLogger.log("    Ignored disabled sound: " + key + ", namespace: " + namespace);
                        continue;
                    }

                    if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                        PluginLogger.log("    Loading sound: " + key);

                    // The key must pass the namespace character check; a bad key skips only this
                    // sound.
                    if (!ResourcePackBuilder.isValidNamespace(key)) {
                        PluginLogger.error("[Items] Non [a-z0-9_.-] character in sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
                        ResourcePackBuilder.logAllowedCharacters();
                        continue;
                    }

                    @Nullable String subtitle = soundSection.getStringOr("settings.subtitle", null);
                    @Nullable Boolean replace = soundSection.getBooleanOrNull("settings.replace", null);
                    @Nullable Float volume = soundSection.getFloatOrNull("settings.volume", null);
                    @Nullable Float pitch = soundSection.getFloatOrNull("settings.pitch", null);
                    @Nullable Integer weight = soundSection.nullableInt("settings.weight", null);
                    @Nullable Boolean stream = soundSection.getBooleanOrNull("settings.stream", null);
                    @Nullable Integer attenuationDistance = soundSection.nullableInt("settings.attenuation_distance", null);
                    @Nullable Boolean preload = soundSection.getBooleanOrNull("settings.preload", null);
                    @Nullable Float durationSeconds = soundSection.getFloatOrNull("settings.duration_seconds", null);
                    // bitrate_quality falls back to the global soundBitrateQuality only when sound
                    // compression is switched on; otherwise a missing value stays null.
                    @Nullable Integer bitrateQuality = soundSection.nullableInt("settings.bitrate_quality", ItemsAdderSettings.compressSounds ? ItemsAdderSettings.soundBitrateQuality : null);
                    @Nullable Boolean mono = soundSection.getBooleanOrNull("settings.mono", null);

                    // Jukebox song settings
                    @Nullable Boolean jukeboxEnabled = soundSection.getBooleanOrNull("jukebox.enabled", null);
                    @Nullable String jukeboxDescription = soundSection.getStringOr("jukebox.description", null);
                    // comparator_output defaults to 15 when absent.
                    @Nullable Integer comparatorOutput = soundSection.getIntOr("jukebox.comparator_output", 15);

                    SoundEntryBuilder builder = new SoundEntryBuilder(namespace, key)
                            .setSubtitle(subtitle)
                            .setReplace(replace)
                            .setJukeboxEnabled(jukeboxEnabled)
                            .setJukeboxDescription(jukeboxDescription)
                            .setComparatorOutput(comparatorOutput);

                    // Any direct child key starting with "variant" (for example "variant1" or
                    // "variant_loud") is a variant section. Each of its settings overrides the
                    // sound-level value read above and falls back to it when missing.
                    for (String subKey : soundSection.getKeys(false)) {
                        if (subKey.startsWith("variant")) {
                            @Nullable ConfigSection variantSection = soundSection.getSectionWrapper(subKey);
                            assert variantSection != null;
                            @Nullable String path = variantSection.getStringOr("path", null);
                            // A variant without a path, or with invalid path characters, is logged
                            // and skipped; the sound's other variants still load.
                            if (path == null) {
                                PluginLogger.error("[Items] No path found for sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
                                continue;
                            }

                            if (!ResourcePackBuilder.hasValidPathChars(path)) {
                                PluginLogger.error("[Items] Non [a-z0-9_.-] character in sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
                                ResourcePackBuilder.logAllowedCharacters();
                                continue;
                            }

                            @Nullable Float uVolume = variantSection.getFloatOrNull("volume", volume);
                            @Nullable Float uPitch = variantSection.getFloatOrNull("pitch", pitch);
                            @Nullable Integer uWeight = variantSection.nullableInt("weight", weight);
                            @Nullable Boolean uStream = variantSection.getBooleanOrNull("stream", stream);
                            @Nullable Integer uAttenuationDistance = variantSection.nullableInt("attenuation_distance", attenuationDistance);
                            @Nullable Boolean uPreload = variantSection.getBooleanOrNull("preload", preload);
                            @Nullable Float uDurationSeconds = variantSection.getFloatOrNull("duration_seconds", durationSeconds);
                            @Nullable Integer uBitrateQuality = variantSection.nullableInt("bitrate_quality", bitrateQuality);
                            @Nullable Boolean uMono = variantSection.getBooleanOrNull("mono", mono);

                            SoundVariant uVariant = createVariant(cf, namespace, key, builder, path, uVolume, uPitch, uWeight, uStream, uAttenuationDistance, uPreload, uDurationSeconds, uBitrateQuality, uMono);
                            if (uVariant != null) {
                                // Skipped when the variant section names duration_seconds itself;
                                // an inherited non-zero sound-level value is left alone too, since
                                // resolveVariantDuration only acts on null or 0.
                                if (!variantSection.contains("duration_seconds")) {
                                    resolveVariantDuration(uVariant, namespace, key, cf);
                                }
                            }
                        }
                    }

                    // A plain "path" string and each entry of the "paths" list become further
                    // variants of the same builder with the sound-level settings unchanged. Order
                    // is variant* sections first, then path, then paths.
                    if (soundSection.getRaw("path") instanceof String mainPath) {
                        loadSoundVariant(cf, namespace, key, soundSection, volume, pitch, weight, stream, attenuationDistance, preload, durationSeconds, bitrateQuality, mono, builder, mainPath);
                    }

                    List<String> paths = soundSection.getStringList("paths");
                    if (!paths.isEmpty())
                        for (String path : paths) {
                            loadSoundVariant(cf, namespace, key, soundSection, volume, pitch, weight, stream, attenuationDistance, preload, durationSeconds, bitrateQuality, mono, builder, path);
                        }

                    // A sound whose paths all failed is left out of soundsByNamespace with an
                    // error.
                    if (builder.variants == null || builder.variants.isEmpty()) {
                        PluginLogger.error("[Items] Failed to find any variant for sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
                        continue;
                    }
                    logDebug("Loaded sound: " + key + ". File: " + cf.getFileName());

                    soundsByNamespace.computeIfAbsent(namespace, k -> new ArrayList<>()).add(builder.build());
                }
            }

            // Each namespace's list goes to the bridge filtered to entries whose jukebox.enabled
            // is explicitly true and that have at least one variant; a missing jukebox.enabled
            // (null) counts as off.
            getSoundsByNamespace().forEach((k, v) -> BridgeAccess.getInstance().bridge.processEntities(
                    v.stream().filter(config->
                            Boolean.TRUE==config.jukeboxEnabled
                            && config.variants !=null && !  config.variants.isEmpty())
                    .toList()
            ));
        }finally {
            // Runs even when loading ends early, so no durations carry over into the next reload.
            durationCache.clear();
        }
    }

    /**
     * Shared by the "path" and "paths" branches; duration lookup is skipped when the sound's
     * settings set duration_seconds, since that value was already passed into the variant.
     */
    private static void loadSoundVariant(ConfigFile config, String namespace, String soundName, ConfigSection soundSection, @Nullable Float volume, @Nullable Float pitch, @Nullable Integer weight, @Nullable Boolean stream, @Nullable Integer attenuationDistance, @Nullable Boolean preload, @Nullable Float durationSeconds, @Nullable Integer bitrateQuality, @Nullable Boolean mono, SoundEntryBuilder builder, String path) {
        SoundVariant variant = createVariant(config, namespace, soundName, builder, path, volume, pitch, weight, stream, attenuationDistance, preload, durationSeconds, bitrateQuality, mono);
        if (variant != null) {
            if (!soundSection.contains("settings.duration_seconds")) {
                resolveVariantDuration(variant, namespace, soundName, config);
            }
        }
    }

    /**
     * Acts only when the variant has no duration or a duration of 0. It checks the in-memory map
     * first, then the info.yml entry via getCachedDuration, then measures with FFmpeg. A disk hit
     * is also copied into memory, only positive FFmpeg results are kept, and nothing is written
     * back to the disk cache here.
     */
    private static void resolveVariantDuration(SoundVariant variant, String namespace, String soundName, ConfigFile config) {
        if (variant.durationSeconds == null || variant.durationSeconds == 0) {
            if (durationCache.containsKey(variant.file)) {
                logDebug("Sound Duration '" + namespace + ":" + soundName + "': " + durationCache.get(variant.file) + " seconds (cached)");
                variant.setDurationSeconds(durationCache.get(variant.file));
                return;
            }
            Float cacheDuration = getCachedDuration(getTmpOggConfig(), variant.file);
            if (cacheDuration != null) {
                logDebug("Sound Duration '" + namespace + ":" + soundName + "': " + cacheDuration + " seconds (cached disk)");
                durationCache.put(variant.file, cacheDuration);
                variant.setDurationSeconds(cacheDuration);
                return;
            }

            if (FFmpeg.getInstance().isAvailable()) {
                try {
                    float duration = (float) FFmpeg.getInstance().getDuration(variant.file);
                    logDebug("Sound Duration: " + duration + " seconds");
                    // A zero or negative measurement, or an I/O or interruption failure, leaves
                    // the variant's duration as it was (null or 0).
                    if (duration > 0) {
                        variant.setDurationSeconds(duration);
                        durationCache.put(variant.file, duration);
                    } else
                        PluginLogger.error("[Items] Invalid sound duration for '" + namespace + ":" + soundName + "' in yml file: " + config.getFileName());

                } catch (IOException | InterruptedException e) {
                    PluginLogger.warn("[Items] Failed to get sound duration for '" + namespace + ":" + soundName + "' in yml file: " + config.getFileName(), e);
                }
            } else {
                // Whether or not FFmpeg is still downloading, the variant ends this branch with
                // the fixed duration 1337.
                if (FFmpeg.getInstance().isDownloading()) {
                    PluginLogger.warn("[Items] Ffmpeg is installing. Wait a moment and reload the server to calculate sound duration for '" + namespace + ":" + soundName + "' in yml file: " + config.getFileName());
                } else {
                    PluginLogger.error("[Items] Ffmpeg not available. Can't calculate sound duration for '" + namespace + ":" + soundName + "' in yml file: " + config.getFileName());
                    PluginLogger.error("[Items] Alternatively set 'duration_seconds' manually in the sound config.");
                }
                variant.setDurationSeconds(1337f);
            }
        }
    }

    /**
     * Walks every key of the given cache config. Entries lacking path_source or path_destination
     * are removed outright, and entries whose source file no longer exists get their destination
     * file deleted and are removed too. The config is saved once after the loop.
     */
    public static void cleanupCache(ConfigFile config) {
        for (String uniqueId : config.getAllKeys()) {
            ConfigSection entry = config.getSectionWrapper(uniqueId);
            assert entry != null;

            String sourcePath = entry.getString("path_source");
            if (sourcePath == null) {
                PluginLogger.error("Failed to find path_source for " + uniqueId);
                config.setValue(uniqueId, null);
                continue;
            }

            String destinationPath = entry.getString("path_destination");
            if (destinationPath == null) {
                PluginLogger.error("Failed to find path_destination for " + uniqueId);
                config.setValue(uniqueId, null);
                continue;
            }

            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                logDebug("Deleting cache file " + uniqueId + " because the original file doesn't exist anymore.");

                File destinationFile = new File(destinationPath);
                try {
                    Files.deleteIfExists(destinationFile.toPath());
                } catch (Exception exception) {
                    // A failed delete is only logged; the entry is still removed below, so the
                    // leftover file is no longer tracked.
                    PluginLogger.error("Failed to delete cache file " + uniqueId + ". " + exception.getMessage());
                }
                config.setValue(uniqueId, null);
            }
        }
        config.save();
    }

    /**
     * Returns null and adds nothing to the builder when the path has invalid characters or no
     * matching file exists. Otherwise the variant's name is the path without a trailing ".ogg",
     * and the variant is appended to the builder as a side effect.
     */
    private static @Nullable SoundVariant createVariant(ConfigFile cf, String namespace, String key, SoundEntryBuilder builder, String path, @Nullable Float volume, @Nullable Float pitch, @Nullable Integer weight, @Nullable Boolean stream, @Nullable Integer attenuationDistance, @Nullable Boolean preload, @Nullable Float durationSeconds, @Nullable Integer bitrateQuality, @Nullable Boolean mono) {
        if (!ResourcePackBuilder.hasValidPathChars(path)) {
            PluginLogger.error("[Items] Non [a-z0-9_.-] character in sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
            ResourcePackBuilder.logAllowedCharacters();
            return null;
        }

        File file = findSoundFile(key, namespace, path, cf);
        if (file == null)
            return null;
        if (path.endsWith(".ogg"))
            path = path.substring(0, path.length() - 4);
        SoundVariant variant = new SoundVariant(path, file, volume, pitch, weight, stream, attenuationDistance, preload, durationSeconds, bitrateQuality, mono);
        builder.addVariant(variant);
        return variant;
    }

    /**
     * A trailing ".ogg" is optional, and if the path has a colon the part before it must equal the
     * sound's namespace. For example, "theme.ogg" in namespace "myns" is looked up as
     * assets/myns/sounds/theme.ogg through ItemRegistry.findResourceFile.
     */
    private static File findSoundFile(String key, String namespace, String path, ConfigFile cf) {
        if (!ResourcePackBuilder.hasValidPathChars(path)) {
            PluginLogger.error("[Items] Non [a-z0-9_.-] character in sound '" + namespace + ":" + key + "' in yml file: " + cf.getFileName());
            ResourcePackBuilder.logAllowedCharacters();
            return null;
        }

        if (path.endsWith(".ogg")) {
            path = path.substring(0, path.length() - 4);
        }

        String[] split = path.split(":");
        if (split.length > 1 && !split[0].equals(namespace)) {
            PluginLogger.error("[Items] Namespace mismatch in sound '" + namespace + ":" + key + "' ('" + path + "'). No need to specify anything or use the correct one. File: " + cf.getFileName());
            return null;
        }

        String destFileName;
        if (split.length > 1) {
            destFileName = split[1];
        } else {
            destFileName = split[0];
        }

        File sourceFile = ItemRegistry.findResourceFile("assets/" + namespace + "/sounds/" + destFileName + ".ogg");
        if (sourceFile != null && sourceFile.exists()) {
            return sourceFile;
        }
        // Reached when findResourceFile gives nothing or a file that does not exist.
        PluginLogger.error("[Items] Sound file not found: " + path + ". File: " + cf.getFileName());
        return null;
    }

    public static Map<String, List<JukeboxSongConfig>> getSoundsByNamespace() {
        return soundsByNamespace;
    }

    // Debug logging is disabled.
    private static void logDebug(String msg) {
    }
}
