/*
 * Loads a plugin's YAML file into a Bukkit FileConfiguration and serves typed reads and writes on
 * it. The main constructor resolves the path, loads the YAML with an optional custom path
 * separator and calls syncWithResource, which either copies the matching resource from the plugin
 * jar when the file is missing or merges in keys the file lacks. Success is recorded in the loaded
 * flag. Getters read the shared config with defaults and parse enums, materials and keys. set,
 * remove and getOrCreateSection raise the modified flag that saveIfModified checks, and static
 * helpers report unparseable strings through caller callbacks.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.parser.ParserException;

/**
 * One instance owns one file. The config field is replaced by reload, while copy and withSeparator
 * produce separate instances that read the file again.
 */
public class ConfigFile {
    final Plugin plugin;
    /**
     * True only when the main constructor finished loading and syncing without an exception.
     * withSeparator forces it to true, and copy inherits it from the source.
     */
    private boolean loaded;
    private FileConfiguration config;
    private final String path;
    private final File file;
    /**
     * Read only by syncWithResource, which does nothing with the jar resource when this is false.
     */
    private boolean useResource = true;
    /**
     * When true and the file already exists, syncWithResource adds the resource's keys the file
     * lacks and saves the file.
     */
    private boolean mergeMissingKeys = false;
    /**
     * The path as shown in log and error messages: relative to the data folder when possible, with
     * forward slashes.
     */
    private String displayPath;
    /**
     * Only controls whether syncWithResource logs its fallback message.
     */
    private boolean verbose;
    /**
     * Set by set, remove and getOrCreateSection. Nothing shown resets it, so once raised it stays
     * raised for the life of the instance.
     */
    private boolean modified;
    /**
     * Filled on the first getLastModified call and reused afterwards, so later changes to the file
     * on disk are not reflected.
     */
    @Nullable
    private Long lastModified = null;

    /**
     * Same as the full constructor with verbose on and stack traces off.
     */
    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys, @Nullable Character separator) {
        this(plugin, plugin_folder, path, useResource, mergeMissingKeys, true, separator);
    }

    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys) {
        this(plugin, plugin_folder, path, useResource, mergeMissingKeys, true);
    }

    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys, boolean verbose) {
        this(plugin, plugin_folder, path, useResource, mergeMissingKeys, verbose, false, null);
    }

    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys, boolean verbose, @Nullable Character separator) {
        this(plugin, plugin_folder, path, useResource, mergeMissingKeys, verbose, false, separator);
    }

    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys, boolean verbose, boolean stackTrace) {
        this(plugin, plugin_folder, path, useResource, mergeMissingKeys, verbose, stackTrace, null);
    }

    /**
     * With plugin_folder true, path is taken as relative to the data folder. For example,
     * "lang/en.yml" becomes the data folder plus the separator plus "lang/en.yml", and displayPath
     * stays "lang/en.yml". Otherwise path is used as given, and displayPath is path with the data
     * folder's absolute path removed.
     */
    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, boolean mergeMissingKeys, boolean verbose, boolean stackTrace, @Nullable Character separator) {
        this.plugin = plugin;
        this.verbose = verbose;
        if (plugin_folder) {
            this.displayPath = path;
            this.path = plugin.getDataFolder() + File.separator + path;
        } else {
            this.displayPath = path.replace(plugin.getDataFolder().getAbsolutePath(), "");
            this.path = path;
        }
        // Normalises Windows separators so that, for example, "lang\en.yml" is displayed as
        // "lang/en.yml".
        this.displayPath = this.displayPath.replace("\\", "/");
        // Parent directories are created up front so that syncWithResource can copy the jar
        // resource into a file that does not exist yet.
        if (!new File(this.path).exists()) {
            new File(this.path).getParentFile().mkdirs();
        }
        this.useResource = useResource;
        this.mergeMissingKeys = mergeMissingKeys;
        this.file = new File(this.path);
        try {
            // A missing file yields an empty config here rather than an error. syncWithResource
            // then copies the resource and loads the file again.
            this.config = loadYaml(this.file, separator);
            this.syncWithResource();
            this.loaded = true;
        } catch (InvalidConfigurationException | ParserException ex) {
            Bukkit.getLogger().log(Level.WARNING, "Cannot load file: " + this.displayPath);
            if (stackTrace) {
                ex.printStackTrace();
            } else {
                PluginLogger.warn("Error: " + ex.getMessage());
            }
            this.loaded = false;
        } catch (Throwable ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load file: " + this.displayPath);
            ex.printStackTrace();
            this.loaded = false;
        }
    }

    /**
     * Neither merges missing keys nor sets a custom separator, and keeps verbose on.
     */
    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource) {
        this(plugin, plugin_folder, path, useResource, false, null);
    }

    public ConfigFile(Plugin plugin, boolean plugin_folder, String path, boolean useResource, @Nullable Character separator) {
        this(plugin, plugin_folder, path, useResource, false, separator);
    }

    /**
     * First tries an enum constant name: "minecraft:" is stripped and the rest upper-cased, so
     * "minecraft:swiftness" is tried as SWIFTNESS. If that fails, each type's namespaced key is
     * compared case-insensitively with the original string, so an unprefixed "swiftness" cannot
     * match in that second step. Null input gives null.
     */
    public static PotionType getPotionType(String enumStr) {
        if (enumStr == null) {
            return null;
        }
        PotionType pt = EnumParser.parseEnumOrNull(enumStr.replace("minecraft:", "").toUpperCase(), PotionType.class);
        if (pt == null) {
            // Fall back to matching the namespaced key, e.g. "minecraft:swiftness"
            for (PotionType p : PotionType.values()) {
                if (p.getKey() != null && p.getKey().toString().equalsIgnoreCase(enumStr)) {
                    return p;
                }
            }
        }
        return pt;
    }

    @Nullable
    public static NamespacedKey parseKey(String keyStr, String namespace, boolean optional, Consumer callbackCannotParse) {
        if (keyStr == null) {
            return null;
        }
        if (!keyStr.contains(":")) {
            keyStr = namespace + ":" + keyStr;
        }
        try {
            NamespacedKey key = NamespacedKey.fromString(keyStr);
            if (key == null && !optional) {
                callbackCannotParse.accept(keyStr);
            }
            return key;
        } catch (Exception ex) {
            if (optional) {
                return null;
            }
            callbackCannotParse.accept(keyStr);
            return null;
        }
    }

    @Nullable
    public static EquipmentSlot getEquipmentSlot(String slotStr, @Nullable Consumer warnCallback) {
        EquipmentSlot slot = null;
        try {
            slot = ConfigFile.parseEquipmentSlot(slotStr);
        } finally {
            if (warnCallback != null && slot == null) {
                warnCallback.accept(slotStr);
            }
        }
        return slot;
    }

    @Nullable
    public static EquipmentSlot parseEquipmentSlot(String slotStr) {
        return EnumParser.parseEquipmentSlot(slotStr);
    }

    @Nullable
    public static String nullOrRun(String s, boolean optional, Runnable callbackCannotBeNull) {
        if (s == null) {
            if (!optional) {
                callbackCannotBeNull.run();
            }
            return null;
        }
        return s;
    }

    @Nullable
    public static List getEnumList(List enumStringList, Class classEnum, boolean allowNull, boolean skipWrong, Consumer callbackCannotParse) {
        List parsedEnum = new ArrayList();
        for (String enumStr : (List<String>) enumStringList) {
            Enum en = EnumParser.parseEnumOrNull(enumStr, classEnum);
            if (en == null) {
                if (allowNull) continue;
                callbackCannotParse.accept(enumStr);
                if (!skipWrong) {
                    return null;
                }
            }
            parsedEnum.add(en);
        }
        return parsedEnum;
    }

    public List<String> getKeys(String path) {
        return this.getKeys(path, false);
    }

    /**
     * Returns a fresh list, empty when the path is missing or holds a plain value. includeValues
     * is passed to Bukkit's getKeys as its deep flag, so true also lists nested keys as relative
     * paths such as "a.b".
     */
    public List<String> getKeys(String path, boolean includeValues) {
        if (!this.hasPath(path) || !this.config.isConfigurationSection(path)) {
            return new ArrayList();
        }
        return new ArrayList(this.config.getConfigurationSection(path).getKeys(includeValues));
    }

    public static List<String> getKeys(ConfigurationSection section) {
        return ConfigFile.getKeys(section, "");
    }

    /**
     * path is only checked for presence. The keys returned are always the top-level keys of
     * section itself, not those of the child at path.
     */
    public static List<String> getKeys(ConfigurationSection section, String path) {
        if (!section.contains(path)) {
            return new ArrayList();
        }
        return new ArrayList(section.getKeys(false));
    }

    /**
     * Mirrors the ConfigurationSection overload through ConfigSection's own contains and getKeys.
     */
    public static List getKeys(ConfigSection section, String path) {
        if (!section.contains(path)) {
            return new ArrayList();
        }
        return new ArrayList(section.getKeys(false));
    }

    public static List getKeys(ConfigSection section) {
        return ConfigFile.getKeys(section, "");
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isModified() {
        return this.modified;
    }

    public Long getLastModified() {
        if (this.lastModified != null) {
            return this.lastModified;
        }
        this.lastModified = this.getFile().lastModified();
        return this.lastModified;
    }

    @NotNull
    public static YamlConfiguration loadYaml(@NotNull File file, @Nullable Character separator) throws IOException, InvalidConfigurationException {
        Validate.notNull(file, "File cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        if (separator != null) {
            config.options().pathSeparator(separator.charValue());
        }
        config.options().width(99999);
        try {
            config.load(file);
        } catch (FileNotFoundException filenotfoundexception) {
        }
        return config;
    }

    /**
     * Bukkit's loadConfiguration logs load problems instead of throwing and uses the default '.'
     * separator. Fields such as displayPath and verbose keep their defaults unless the caller
     * fills them in.
     */
    private ConfigFile(Plugin plugin, String path) {
        this.plugin = plugin;
        this.path = path;
        this.file = new File(this.path);
        this.config = YamlConfiguration.loadConfiguration(this.file);
    }

    /**
     * Throws on read or syntax errors, unlike the two-argument form.
     */
    private ConfigFile(Plugin plugin, String path, char pathSeparator) throws IOException, InvalidConfigurationException {
        this.plugin = plugin;
        this.path = path;
        this.file = new File(this.path);
        this.config = ConfigFile.loadYaml(this.file, Character.valueOf(pathSeparator));
    }

    /**
     * The copy reads the file again from disk, so values changed with set but not yet saved are
     * not carried over. The modified, verbose and lastModified fields are not copied. If reading
     * with the current separator fails, the copy falls back to the default separator.
     */
    public ConfigFile copy() {
        ConfigFile c;
        try {
            c = new ConfigFile(this.plugin, this.path, this.getPathSeparator());
        } catch (IOException | InvalidConfigurationException ex) {
            c = new ConfigFile(this.plugin, this.path);
        }
        c.loaded = this.loaded;
        c.displayPath = this.displayPath;
        c.useResource = this.useResource;
        c.mergeMissingKeys = this.mergeMissingKeys;
        return c;
    }

    /**
     * Re-reads the file with the new separator and forces loaded to true. useResource and
     * mergeMissingKeys keep their field defaults instead of this instance's values.
     */
    public ConfigFile withSeparator(char pathSeparator) throws IOException, InvalidConfigurationException {
        ConfigFile c = new ConfigFile(this.plugin, this.path, pathSeparator);
        c.getConfig().options().pathSeparator(pathSeparator);
        c.displayPath = this.displayPath;
        c.loaded = true;
        return c;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * Keeps the current separator. On failure it falls back to Bukkit's default separator, and the
     * modified flag is left unchanged.
     */
    public void reload() {
        try {
            this.config = loadYaml(this.file, Character.valueOf(this.getPathSeparator()));
        } catch (IOException | InvalidConfigurationException ex) {
            this.config = YamlConfiguration.loadConfiguration(this.file);
        }
    }

    // Copies the bundled resource if the file is missing, or optionally adds keys missing from the file
    public void syncWithResource() {
        if (this.useResource) {
            // Builds the jar resource name by stripping "plugins/<name>/" written with forward
            // slashes, backslashes or a mix. For example, "plugins/MyPlugin/lang/en.yml" becomes
            // "lang/en.yml". A path in any other form is passed through unchanged.
            String pathCleaned = this.path.replace("plugins/" + this.plugin.getName() + "/", "").replace("plugins\\" + this.plugin.getName() + "\\", "").replace("plugins\\" + this.plugin.getName() + "/", "");
            try {
                if (!this.file.exists()) {
                    // When the jar has no such resource, getResource gives null. The resulting
                    // NullPointerException lands in the catch below, which treats the file as
                    // user-supplied.
                    FileUtils.copyInputStreamToFile(this.plugin.getResource(pathCleaned), this.file);
                } else if (this.mergeMissingKeys) {
                    FileConfiguration cfg = new YamlConfiguration();
                    // The resource is parsed with the file's separator so that its key paths line
                    // up with the file's.
                    cfg.options().pathSeparator(this.getPathSeparator());
                    cfg.load(new InputStreamReader(this.plugin.getResource(pathCleaned), StandardCharsets.UTF_8));
                    // Deep keys include section keys. A missing section is therefore copied whole,
                    // and its nested keys are then found present and skipped. Existing values are
                    // never overwritten. The file is saved even when nothing was added.
                    for (String key : cfg.getKeys(true)) {
                        if (this.config.contains(key)) continue;
                        this.config.set(key, cfg.get(key));
                    }
                    this.config.save(this.file);
                }
                // Reloads from disk so the in-memory config matches what was just copied or saved.
                // Bukkit's load keeps the existing options, including the separator.
                this.config.load(this.file);
            } catch (IOException | InvalidConfigurationException | NullPointerException e) {
                // All three failure kinds are absorbed here, and the message is printed only when
                // verbose is on.
                if (this.verbose) {
                    PluginLogger.log(ChatColor.YELLOW + "Using custom language file '" + this.path + "'");
                }
            }
        }
    }

    public FileConfiguration getConfig() {
        return this.config;
    }

    public String getPath() {
        return this.path;
    }

    public String getDisplayPath() {
        return this.displayPath;
    }

    /**
     * Uses the main plugin instance's data folder, not this.plugin's. The result keeps the leading
     * separator: with a data folder of "/srv/plugins/X", "/srv/plugins/X/a.yml" gives "/a.yml".
     */
    public static String getRelativePath(File file) {
        return file.getAbsolutePath().replace(Main.getInstance().getDataFolder().getAbsolutePath(), "");
    }

    /**
     * Colour codes are converted first. Then each literal backslash-n pair becomes a real line
     * break.
     */
    public static String unescapeNewlines(String s) {
        return PathUtils.colorize(s).replace("\\n", "\n");
    }

    protected void reportMissingProperty(String path) {
        PluginLogger.error("MISSING FILE PROPERTY! '" + path + "' in file '" + this.path + "'");
    }

    /**
     * Only marks the instance dirty; nothing is written to disk until a save method runs.
     */
    public void set(String path, Object o) {
        this.config.set(path, o);
        this.modified = true;
    }

    /**
     * Writes only if set, remove or getOrCreateSection ran since construction. I/O errors are
     * printed, not thrown.
     */
    public void saveIfModified() {
        if (!this.modified) {
            return;
        }
        try {
            this.config.save(this.file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void saveTo(File file) {
        try {
            this.config.save(file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for both sections and plain values; many getters below use it as their only gate.
     */
    public boolean hasPath(String path) {
        return this.config.contains(path);
    }

    public void remove(String path) {
        // Setting null deletes the key in Bukkit's configuration.
        this.config.set(path, null);
        this.modified = true;
    }

    public List<String> getAllKeys() {
        return this.getKeysOf("", false);
    }

    public List<String> getKeysAt(String sectionPath) {
        return this.getKeysOf(sectionPath, false);
    }

    public List<String> getKeysOf(String path, boolean includeValues) {
        if (!this.hasPath(path) || !this.config.isConfigurationSection(path)) {
            return new ArrayList();
        }
        return new ArrayList(this.config.getConfigurationSection(path).getKeys(includeValues));
    }

    public static List<String> getKeysOf(ConfigurationSection section) {
        return ConfigFile.getKeysOf(section, "");
    }

    public static List<String> getKeysOf(ConfigurationSection section, String path) {
        if (!section.contains(path)) {
            return new ArrayList();
        }
        return new ArrayList(section.getKeys(false));
    }

    /**
     * Returns only the direct children, as a map; null when the path is missing.
     */
    public Map getValues(String path) {
        if (!this.hasPath(path)) {
            return null;
        }
        return this.config.getConfigurationSection(path).getValues(false);
    }

    // Flattens all leaf values of the section, keyed by the last part of their path
    @Nullable
    public Map getSectionMap(String section) {
        if (!this.hasPath(section)) {
            return null;
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        // Null when the path holds a plain value rather than a section.
        ConfigurationSection s = this.config.getConfigurationSection(section);
        if (s == null) {
            return null;
        }
        // Leaf names from different branches that share a last segment overwrite each other in
        // the map.
        String pathSeparator = String.valueOf(this.config.options().pathSeparator());
        for (String key : s.getKeys(true)) {
            Object value = s.get(key);
            if (value instanceof MemorySection) continue;
            // The separator is quoted because the default '.' is a regex metacharacter. With it,
            // the key "limits.daily.max" splits and keeps "max".
            String[] split = key.split(java.util.regex.Pattern.quote(pathSeparator));
            values.put(split[split.length - 1], value);
        }
        return values;
    }

    @Nullable
    public List getIntList(String section) {
        if (!this.hasPath(section)) {
            return null;
        }
        ArrayList<Integer> values = new ArrayList<Integer>();
        ConfigurationSection s = this.config.getConfigurationSection(section);
        if (s == null) {
            return null;
        }
        for (String key : s.getKeys(true)) {
            Object value = s.get(key);
            if (value instanceof MemorySection) continue;
            values.add((Integer)value);
        }
        return values;
    }

    /**
     * The default is returned only when the path is absent.
     */
    public Object getValueOr(String path, Object defaultValue) {
        return this.config.get(path, defaultValue);
    }

    public String getString(String path) {
        return this.config.getString(path);
    }

    public String getStringOr(String path, String defaultValue) {
        return this.config.getString(path, defaultValue);
    }

    public int getInt(String path) {
        return this.config.getInt(path);
    }

    public int getIntOr(String path, int defaultValue) {
        return this.config.getInt(path, defaultValue);
    }

    public double getDoubleOr(String path, double defaultValue) {
        return this.config.getDouble(path, defaultValue);
    }

    public float getFloatOr(String path, float defaultValue) {
        // Reads as a double and narrows it, so precision beyond float is lost.
        return (float)this.config.getDouble(path, (double)defaultValue);
    }

    public float getFloat(String path) {
        return this.getFloatOr(path, 0.0f);
    }

    public boolean getBoolean(String path) {
        return this.config.getBoolean(path);
    }

    public boolean getBooleanOr(String path, boolean defaultValue) {
        return this.config.getBoolean(path, defaultValue);
    }

    @Nullable
    public Boolean getBooleanOrNull(String path, @Nullable Boolean defaultValue) {
        if (!this.hasPath(path)) {
            return defaultValue;
        }
        return this.config.getBoolean(path, defaultValue != null && defaultValue != false);
    }

    public Material getMaterialOr(String path, Material defaultValue) {
        // Only String values are parsed, upper-cased so that "diamond_sword" matches
        // DIAMOND_SWORD. A number or a list yields the default.
        Object fromConfig = this.config.get(path, (Object)null);
        if (fromConfig instanceof String) {
            return EnumParser.parseEnumOrDefault(((String)fromConfig).toUpperCase(), Material.class, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The argument is the material name itself, not a config path. Null input returns null rather
     * than the default.
     */
    public static Material parseMaterialOr(String path, Material defaultValue) {
        if (path == null) {
            return null;
        }
        return EnumParser.parseEnumOrDefault(path.toUpperCase(), Material.class, defaultValue);
    }

    public Material getMaterial(String path) {
        return this.getMaterialOr(path, null);
    }

    public PotionEffectType getPotionEffectType(String path) {
        // Any non-string value, or a missing path, yields null.
        Object fromConfig = this.config.get(path, (Object)null);
        if (fromConfig instanceof String) {
            return ConfigFile.parsePotionEffectType((String)fromConfig);
        }
        return null;
    }

    @Nullable
    public static PotionEffectType parsePotionEffectType(String key) {
        return EnumParser.parsePotionEffectType(key);
    }

    public Enum getEnumOr(String path, Class enumClass, Enum defaultValue) {
        String enumStr = this.getString(path);
        return enumStr != null ? EnumParser.parseEnumOrDefault(enumStr.toUpperCase(), enumClass, defaultValue) : defaultValue;
    }

    public Enum getEnumOrReport(String path, Class enumClass, Enum defaultValue, Consumer invalidMessage) {
        // The callback fires only when the result is null: an unparseable or missing value with a
        // null default. It receives the raw string, which is null when the path is missing. With a
        // non-null default nothing is reported.
        String enumStr = this.getString(path);
        Enum en = enumStr != null ? EnumParser.parseEnumOrDefault(enumStr.toUpperCase(), enumClass, defaultValue) : defaultValue;
        if (en == null) {
            invalidMessage.accept(enumStr);
        }
        return en;
    }

    public static Enum getEnum(ConfigurationSection section, String path, Class enumClass) {
        return ConfigFile.getEnum(section, path, enumClass, null);
    }

    public static Enum getEnum(ConfigurationSection section, String path, Class enumClass, Enum defaultValue) {
        String en = section.getString(path);
        return en != null ? EnumParser.parseEnumOrDefault(en.toUpperCase(), enumClass, defaultValue) : defaultValue;
    }

    /**
     * A missing path returns the path text itself, so an absent message key shows up as its own
     * key. Ampersand colour codes are translated, so "&aHi" becomes a section-sign code followed
     * by "Hi".
     */
    public String getColoredString(String path) {
        if (this.hasPath(path)) {
            return ChatColor.translateAlternateColorCodes('&', this.getString(path));
        }
        return path;
    }

    /**
     * As with getColoredString, a missing path becomes a component of the path text.
     */
    public Component getComponent(String path) {
        if (this.hasPath(path)) {
            return ComponentConverter.toComponent(this.getColoredString(path));
        }
        return ComponentConverter.toComponent(path);
    }

    public String getFormattedStringOr(String path, String defaultValue) {
        if (this.hasPath(path)) {
            return ComponentConverter.formatString(this.getString(path));
        }
        return defaultValue;
    }

    public String getFormattedString(String path) {
        return this.getFormattedStringOr(path, null);
    }

    public String getStripped(String path) {
        return ChatColor.stripColor(this.getFormattedString(path));
    }

    public String getStrippedOr(String path, String defaultValue) {
        return ChatColor.stripColor(this.getFormattedStringOr(path, defaultValue));
    }

    /**
     * Bukkit returns an empty list for a missing path. A NullPointerException while formatting is
     * printed and reported as a missing property, and lines formatted before it are still
     * returned.
     */
    public List<String> getFormattedList(String path, boolean format) {
        if (format) {
            ArrayList<String> formatted_lines = new ArrayList<String>();
            try {
                for (String line : this.config.getStringList(path)) {
                    formatted_lines.add(ComponentConverter.formatString(line));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                this.reportMissingProperty(path);
            }
            return formatted_lines;
        }
        return this.config.getStringList(path);
    }

    public List<String> getStringList(String path) {
        return this.getFormattedList(path, false);
    }

    @Nullable
    public ConfigurationSection getConfigurationSection(@NotNull String path) {
        return this.config.getConfigurationSection(path);
    }

    @Nullable
    public ConfigurationSection getFirstSection(@NotNull String ... paths) {
        for (String path : paths) {
            ConfigurationSection config_section = this.getConfigurationSection(path);
            if (config_section == null) continue;
            return config_section;
        }
        return null;
    }

    @Nullable
    public ConfigSection getSectionWrapper(@NotNull String path) {
        if (!this.hasPath(path)) {
            return null;
        }
        return new ConfigSection(this.config.getConfigurationSection(path));
    }

    public ConfigSection getOrCreateSection(@NotNull String path) {
        // Creates the section when it is missing. A plain value at the path is deleted and
        // replaced by an empty section, so "sound: x" becomes an empty "sound" section. Either
        // change marks the instance modified.
        if (!this.hasPath(path)) {
            this.config.createSection(path);
            this.modified = true;
        } else if (!(this.config.get(path) instanceof ConfigurationSection)) {
            this.config.set(path, null);
            this.config.createSection(path);
            this.modified = true;
        }
        return new ConfigSection(this.config.getConfigurationSection(path));
    }

    @Nullable
    public EntityType getEntityTypeOr(String path, EntityType defaultValue, @Nullable Consumer invalidEntityTypeConsumer) {
        if (this.hasPath(path)) {
            String entityType = this.getString(path).toUpperCase();
            try {
                return EntityType.valueOf(entityType);
            } catch (Exception ex) {
                if (invalidEntityTypeConsumer != null) {
                    invalidEntityTypeConsumer.accept(entityType);
                }
                return null;
            }
        }
        return defaultValue;
    }

    public char getPathSeparator() {
        return this.getConfig().options().pathSeparator();
    }

    @Nullable
    public Integer getIntegerOr(String path, @Nullable Integer defaultValue) {
        Object value = this.getValueOr(path, defaultValue);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        return defaultValue;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    // Names the callers use for the members above.

    public boolean isValid() {
        return this.isLoaded();
    }

    public String getFilePath() {
        return this.getDisplayPath();
    }

    public String getDisplayName() {
        return this.getDisplayPath();
    }

    public String getFileName() {
        return this.file.getName();
    }

    public String getName() {
        return this.getFileName();
    }

    public String getRelativePath() {
        return ConfigFile.getRelativePath(this.file);
    }

    public String getPathWithoutExtension() {
        String p = this.getPath();
        int dot = p.lastIndexOf('.');
        // Only '/' counts as a separator. "plugins/X/items.yml" gives "plugins/X/items", and
        // "dir.v2/file" is left as is. A backslash path such as "dir.v2\file" is cut to "dir".
        return dot > p.lastIndexOf('/') ? p.substring(0, dot) : p;
    }

    public boolean hasKey(String path) {
        return this.hasPath(path);
    }

    public boolean contains(String path) {
        return this.hasPath(path);
    }

    public void setValue(String path, Object o) {
        this.set(path, o);
    }

    public ConfigFile loadWithSeparator(char pathSeparator) throws IOException, InvalidConfigurationException {
        return this.withSeparator(pathSeparator);
    }

    public List<String> getKeys() {
        return this.getAllKeys();
    }

    public List<String> getSectionKeys(String path) {
        return this.getKeysAt(path);
    }

    public List<String> getChildKeys(String path) {
        return this.getKeysAt(path);
    }

    public static List<String> getChildKeys(ConfigurationSection section) {
        return ConfigFile.getKeysOf(section);
    }

    @Nullable
    public ConfigurationSection getSection(@NotNull String ... paths) {
        return this.getFirstSection(paths);
    }

    /**
     * The keys of the section at the path (its callers look each one up under the path), or null
     * when there is none.
     */
    @Nullable
    public List<String> getList(String path) {
        return this.hasPath(path) ? this.getKeysAt(path) : null;
    }

    public Map<String, Integer> getIntMap(String path) {
        // The values are not checked to be Integers. A non-integer leaf only fails with
        // ClassCastException when the caller reads it from the map.
        return this.getSectionMap(path);
    }

    public String getRawString(String path) {
        return this.getString(path);
    }

    public String getString(String path, String defaultValue) {
        return this.getStringOr(path, defaultValue);
    }

    public String getStringOrDefault(String path, String defaultValue) {
        return this.getStringOr(path, defaultValue);
    }

    public String getStringOrThrow(String path) {
        // Unlike the other string getters, a missing value throws, and the message names the
        // display path.
        String value = this.getString(path);
        if (value == null) {
            throw new IllegalArgumentException("Missing '" + path + "' in file '" + this.displayPath + "'");
        }
        return value;
    }

    public String getColor(String path) {
        return this.getColoredString(path);
    }

    public int getInt(String path, int defaultValue) {
        return this.getIntOr(path, defaultValue);
    }

    public int getIntOrDefault(String path, int defaultValue) {
        return this.getIntOr(path, defaultValue);
    }

    public double getDouble(String path) {
        return this.getDoubleOr(path, 0.0);
    }

    public double getDouble(String path, double defaultValue) {
        return this.getDoubleOr(path, defaultValue);
    }

    public float getFloat(String path, float defaultValue) {
        return this.getFloatOr(path, defaultValue);
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        return this.getBooleanOr(path, defaultValue);
    }

    public boolean isEnabled(String path) {
        // A missing path or a non-boolean value counts as disabled.
        return this.getBooleanOr(path, false);
    }

    public <E extends Enum<E>> E getEnum(String path, Class<E> enumClass, E defaultValue) {
        // The cast only re-types the result; a null result stays null.
        return enumClass.cast(this.getEnumOr(path, enumClass, defaultValue));
    }

    public <E extends Enum<E>> E getEnum(String path, Class<E> enumClass, E defaultValue, Consumer invalidMessage) {
        return enumClass.cast(this.getEnumOrReport(path, enumClass, defaultValue, invalidMessage));
    }

    public static Material parseMaterial(String name, Material defaultValue) {
        return ConfigFile.parseMaterialOr(name, defaultValue);
    }

    public static PotionType parsePotionType(String name) {
        return ConfigFile.getPotionType(name);
    }

    public static NamespacedKey parseNamespacedKey(String keyStr, String namespace, boolean optional, Consumer callbackCannotParse) {
        return ConfigFile.parseKey(keyStr, namespace, optional, callbackCannotParse);
    }

    public static EquipmentSlot parseEquipmentSlot(String slotStr, @Nullable Consumer warnCallback) {
        return ConfigFile.getEquipmentSlot(slotStr, warnCallback);
    }

    public static List parseEnumList(List enumStringList, Class classEnum, boolean allowNull, boolean skipWrong, Consumer callbackCannotParse) {
        return ConfigFile.getEnumList(enumStringList, classEnum, allowNull, skipWrong, callbackCannotParse);
    }

    public static String requireValue(String s, boolean optional, Runnable callbackCannotBeNull) {
        return ConfigFile.nullOrRun(s, optional, callbackCannotBeNull);
    }

    /**
     * Returns the sound key as written, or null (running the callback unless optional) when it is
     * missing or not a valid key.
     */
    @Nullable
    public static String parseSound(@Nullable String sound, boolean optional, Runnable callbackInvalid) {
        if (sound == null) {
            if (!optional) {
                callbackInvalid.run();
            }
            return null;
        }
        if (NamespacedKey.fromString(sound.toLowerCase()) == null) {
            callbackInvalid.run();
            return null;
        }
        return sound;
    }
}
