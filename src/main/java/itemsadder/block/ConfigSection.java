/*
 * Wraps one Bukkit ConfigurationSection and forwards most reads, writes, defaults and comment
 * calls to it unchanged. On top of that it adds getters that check presence with contains before
 * reading, so the caller's default, which may be null, comes back only for a missing path. It also
 * adds parsers that uppercase stored strings before turning them into enum constants, materials or
 * entity types, optionally passing bad names to a report callback or list. The key-listing helpers
 * copy key sets into new ArrayLists and give an empty list when the path is not a section. All
 * state lives in the wrapped section, so a write through setValue is seen by every later read.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigSection {
    /**
     * Every instance method dereferences this field, so it must be non-null before any of them is
     * called; only the static parseMaterialOr works without it.
     */
    public final ConfigurationSection section;

    public ConfigSection(ConfigurationSection section) {
        this.section = section;
    }

    /**
     * The section is taken from the given file at path, and whatever that lookup returns is stored
     * as is.
     */
    public ConfigSection(ConfigFile file, String path) {
        this.section = file.getConfigurationSection(path);
    }

    @NotNull
    public Set<String> getKeys(boolean deep) {
        return this.section.getKeys(deep);
    }

    @NotNull
    public Map<String, Object> getValues(boolean deep) {
        return this.section.getValues(deep);
    }

    public boolean contains(@NotNull String path) {
        return this.section.contains(path);
    }

    /**
     * With ignoreDefault true, only values actually set in this configuration count; with false, a
     * value supplied by the defaults also makes the path present.
     */
    public boolean containsPath(@NotNull String path, boolean ignoreDefault) {
        return this.section.contains(path, ignoreDefault);
    }

    /**
     * Unlike contains, isSet does not count a value that comes only from the defaults.
     */
    public boolean isSet(@NotNull String path) {
        return this.section.isSet(path);
    }

    @Nullable
    public String getCurrentPath() {
        return this.section.getCurrentPath();
    }

    @NotNull
    public String getName() {
        return this.section.getName();
    }

    @Nullable
    public Configuration getRoot() {
        return this.section.getRoot();
    }

    @Nullable
    public ConfigurationSection getParent() {
        return this.section.getParent();
    }

    @Nullable
    public Object getRaw(@NotNull String path) {
        return this.section.get(path);
    }

    @Nullable
    public Object getValueOr(@NotNull String path, @Nullable Object def) {
        // Returns def when nothing is stored or defaulted at path.
        return this.section.get(path, def);
    }

    public void setValue(@NotNull String path, @Nullable Object value) {
        this.section.set(path, value);
    }

    @NotNull
    public ConfigurationSection createSection(@NotNull String path) {
        return this.section.createSection(path);
    }

    @NotNull
    public ConfigurationSection createSectionWith(@NotNull String path, @NotNull Map map) {
        return this.section.createSection(path, map);
    }

    @Nullable
    public String getString(@NotNull String path) {
        return this.section.getString(path);
    }

    @Nullable
    public String getStringOr(@NotNull String path, @Nullable String def) {
        return this.section.getString(path, def);
    }

    /**
     * Makes the same call as getStringOr; the NotNull on def only marks that callers are expected
     * to pass a real fallback.
     */
    public String getStringWithDefault(@NotNull String path, @NotNull String def) {
        return this.section.getString(path, def);
    }

    public boolean isString(@NotNull String path) {
        return this.section.isString(path);
    }

    public int getInt(@NotNull String path) {
        return this.section.getInt(path);
    }

    public int getIntOr(@NotNull String path, int def) {
        return this.section.getInt(path, def);
    }

    /**
     * Falls back only when the path is missing entirely. A present value that is not a number
     * still yields getInt's zero rather than def.
     */
    public Integer nullableInt(@NotNull String path, @Nullable Integer def) {
        return (this.section.contains(path)) ? Integer.valueOf(this.section.getInt(path)) : def;
    }

    public boolean isInt(@NotNull String path) {
        return this.section.isInt(path);
    }

    public boolean getBoolean(@NotNull String path) {
        return this.section.getBoolean(path);
    }

    public boolean getBooleanOr(@NotNull String path, boolean def) {
        return this.section.getBoolean(path, def);
    }

    public boolean isBoolean(@NotNull String path) {
        return this.section.isBoolean(path);
    }

    public double getDouble(@NotNull String path) {
        return this.section.getDouble(path);
    }

    public double getDoubleOr(@NotNull String path, double def) {
        return this.section.getDouble(path, def);
    }

    public boolean isDouble(@NotNull String path) {
        return this.section.isDouble(path);
    }

    public long getLong(@NotNull String path) {
        return this.section.getLong(path);
    }

    public long getLongOr(@NotNull String path, long def) {
        return this.section.getLong(path, def);
    }

    public boolean isLong(@NotNull String path) {
        return this.section.isLong(path);
    }

    @Nullable
    public List getList(@NotNull String path) {
        return this.section.getList(path);
    }

    @Nullable
    public List getListOr(@NotNull String path, @Nullable List def) {
        return this.section.getList(path, def);
    }

    public boolean isList(@NotNull String path) {
        return this.section.isList(path);
    }

    @NotNull
    public List<String> getStringList(@NotNull String path) {
        return this.section.getStringList(path);
    }

    @NotNull
    public List getIntegerList(@NotNull String path) {
        return this.section.getIntegerList(path);
    }

    @NotNull
    public List getBooleanList(@NotNull String path) {
        return this.section.getBooleanList(path);
    }

    @NotNull
    public List getDoubleList(@NotNull String path) {
        return this.section.getDoubleList(path);
    }

    @NotNull
    public List getFloatList(@NotNull String path) {
        return this.section.getFloatList(path);
    }

    @NotNull
    public List getLongList(@NotNull String path) {
        return this.section.getLongList(path);
    }

    @NotNull
    public List getByteList(@NotNull String path) {
        return this.section.getByteList(path);
    }

    @NotNull
    public List getCharacterList(@NotNull String path) {
        return this.section.getCharacterList(path);
    }

    @NotNull
    public List getShortList(@NotNull String path) {
        return this.section.getShortList(path);
    }

    @NotNull
    public List getMapList(@NotNull String path) {
        return this.section.getMapList(path);
    }

    @Nullable
    public Object getObject(@NotNull String path, @NotNull Class clazz) {
        return this.section.getObject(path, clazz);
    }

    @Nullable
    public Object getObjectOr(@NotNull String path, @NotNull Class clazz, @Nullable Object def) {
        return this.section.getObject(path, clazz, def);
    }

    @Nullable
    public ConfigurationSerializable getSerializable(@NotNull String path, @NotNull Class clazz) {
        return this.section.getSerializable(path, clazz);
    }

    @Nullable
    public ConfigurationSerializable getSerializableOr(@NotNull String path, @NotNull Class clazz, @Nullable ConfigurationSerializable configurationSerializable) {
        return this.section.getSerializable(path, clazz, configurationSerializable);
    }

    @Nullable
    public Vector getVector(@NotNull String path) {
        return this.section.getVector(path);
    }

    @Nullable
    public Vector getVectorOr(@NotNull String path, @Nullable Vector def) {
        return this.section.getVector(path, def);
    }

    public boolean isVector(@NotNull String path) {
        return this.section.isVector(path);
    }

    @Nullable
    public OfflinePlayer getOfflinePlayer(@NotNull String path) {
        return this.section.getOfflinePlayer(path);
    }

    @Nullable
    public OfflinePlayer getOfflinePlayerOr(@NotNull String path, @Nullable OfflinePlayer player) {
        return this.section.getOfflinePlayer(path, player);
    }

    public boolean isOfflinePlayer(@NotNull String path) {
        return this.section.isOfflinePlayer(path);
    }

    @Nullable
    public ItemStack getItemStack(@NotNull String path) {
        return this.section.getItemStack(path);
    }

    @Nullable
    public ItemStack getItemStackOr(@NotNull String path, @Nullable ItemStack stack) {
        return this.section.getItemStack(path, stack);
    }

    public boolean isItemStack(@NotNull String path) {
        return this.section.isItemStack(path);
    }

    @Nullable
    public Color getColor(@NotNull String path) {
        return this.section.getColor(path);
    }

    @Nullable
    public Color getColorOr(@NotNull String path, @Nullable Color color) {
        return this.section.getColor(path, color);
    }

    public boolean isColor(@NotNull String path) {
        return this.section.isColor(path);
    }

    @Nullable
    public Location getLocation(@NotNull String path) {
        return this.section.getLocation(path);
    }

    @Nullable
    public Location getLocationOr(@NotNull String path, @Nullable Location location) {
        return this.section.getLocation(path, location);
    }

    public boolean isLocation(@NotNull String path) {
        return this.section.isLocation(path);
    }

    @Nullable
    public ConfigurationSection getConfigurationSection(@NotNull String path) {
        return this.section.getConfigurationSection(path);
    }

    @Nullable
    public ConfigSection getSectionWrapper(@NotNull String path) {
        // The wrapper shares the same underlying section data rather than a copy, and null comes
        // back when path is missing or holds a plain value.
        ConfigurationSection cs = this.getConfigurationSection(path);
        return (cs != null) ? new ConfigSection(cs) : null;
    }

    public boolean isConfigurationSection(@NotNull String path) {
        return this.section.isConfigurationSection(path);
    }

    @Nullable
    public ConfigurationSection getDefaultSection() {
        return this.section.getDefaultSection();
    }

    public void addDefault(@NotNull String path, @Nullable Object value) {
        this.section.addDefault(path, value);
    }

    @NotNull
    public List getComments(@NotNull String path) {
        return this.section.getComments(path);
    }

    @NotNull
    public List getInlineComments(@NotNull String path) {
        return this.section.getInlineComments(path);
    }

    public void setComments(@NotNull String path, @Nullable List list) {
        this.section.setComments(path, list);
    }

    public void setInlineComments(@NotNull String path, @Nullable List list) {
        this.section.setInlineComments(path, list);
    }

    public Enum getEnum(String path, Class enumClass) {
        // Delegates to ConfigFile.getEnum with a null default.
        return ConfigFile.getEnum(this.section, path, enumClass, null);
    }

    public Enum getEnumOr(String path, Class enumClass, Enum def) {
        return ConfigFile.getEnum(this.section, path, enumClass, def);
    }

    /**
     * Reads the string at path, uppercases it and hands it with def to
     * EnumParser.parseEnumOrDefault, while a missing path yields def directly. reportError is
     * called only when the outcome is null, and it then receives the stored text before
     * uppercasing. With a missing path and a null def it receives null. For example, stored
     * "stone" is parsed as "STONE". reportError must be non-null whenever a null outcome is
     * possible.
     */
    public Enum getEnumOrReport(String path, Class enumClass, Enum def, Consumer<String> reportError) {
        String unformattedEntityType = this.section.getString(path);
        Enum entityType = null;
        if (unformattedEntityType != null) {
            entityType = EnumParser.parseEnumOrDefault(unformattedEntityType.toUpperCase(), enumClass, def);
        } else {
            entityType = def;
        }
        if (entityType == null) {
            reportError.accept(unformattedEntityType);
        }
        return entityType;
    }

    /**
     * Lists the keys directly under path; the list is empty when path is not a section.
     */
    public List<String> getKeysList(String path) {
        return this.getSectionKeys(path, false);
    }

    @NotNull
    public List getSectionKeys(String path, boolean deep) {
        ConfigurationSection cs = this.section.getConfigurationSection(path);
        // Copying into a new ArrayList lets callers change the result without touching the
        // section's own key set.
        return (cs == null) ? new ArrayList() : new ArrayList(cs.getKeys(deep));
    }

    @NotNull
    public List getKeyList(boolean deep) {
        return new ArrayList(this.section.getKeys(deep));
    }

    public boolean hasPath(String path) {
        return this.section.contains(path);
    }

    @Nullable
    public Long getLongOrNull(@NotNull String path, @Nullable Long def) {
        // hasPath uses contains, so a value coming from the defaults counts as present, and a
        // present value that is not a number reads as 0 rather than def.
        return (this.hasPath(path)) ? Long.valueOf(this.section.getLong(path)) : def;
    }

    @Nullable
    public Float getFloatOrNull(String path, @Nullable Float def) {
        // The value is read as a double and narrowed to float, so a stored 0.1 becomes 0.1f. The
        // presence rule is the same as in getLongOrNull.
        return (this.hasPath(path)) ? Float.valueOf((float) this.section.getDouble(path)) : def;
    }

    public float getFloatOr(String path, float def) {
        return (this.hasPath(path)) ? ((float) this.section.getDouble(path)) : def;
    }

    public float getFloat(String path) {
        // A missing path yields 0.0f.
        return this.getFloatOr(path, 0.0f);
    }

    @Nullable
    public Double getDoubleOrNull(String path, @Nullable Double def) {
        return (this.hasPath(path)) ? Double.valueOf(this.section.getDouble(path)) : def;
    }

    @Nullable
    public Boolean getBooleanOrNull(String path, @Nullable Boolean def) {
        // A present value that is not a boolean reads as false, not def.
        return (this.hasPath(path)) ? Boolean.valueOf(this.section.getBoolean(path)) : def;
    }

    public Material getMaterialOr(String path, Material def) {
        // The stored text is uppercased before parsing, so "oak_log" and "OAK_LOG" are looked up
        // the same way; a missing path returns def without any parsing.
        return (this.hasPath(path)) ? EnumParser.parseEnumOrDefault(this.section.getString(path).toUpperCase(), Material.class, def) : def;
    }

    public static Material parseMaterialOr(String path, Material def) {
        // Does not read this section: path here is the text to parse, and it is handed to
        // ConfigFile.parseMaterial.
        return ConfigFile.parseMaterial(path, def);
    }

    public Material getMaterial(String path) {
        // Uses a null default, so a missing path yields null.
        return this.getMaterialOr(path, null);
    }

    /**
     * Unlike getMaterialOr, the parse uses a null fallback so a bad name can be told apart from a
     * missing path. A bad name is passed uppercased to reportError, if given, and def is returned;
     * a missing path returns def without any report. For example, stored "dirtt" reports "DIRTT"
     * and returns def.
     */
    @Nullable
    public Material getMaterialOrReport(String path, Material def, @Nullable Consumer<String> reportError) {
        String mat = this.getString(path);
        if (mat != null) {
            mat = mat.toUpperCase();
            Material foundMat = EnumParser.parseEnumOrDefault(mat, Material.class, null);
            if (foundMat == null) {
                if (reportError != null) {
                    reportError.accept(mat);
                }
                return def;
            }
            return foundMat;
        }
        return def;
    }

    public List<String> getAllKeys() {
        // The empty path addresses this section itself, so this lists its top-level keys.
        return this.getKeysOf("", false);
    }

    public List<String> getKeysAt(String path) {
        return this.getKeysOf(path, false);
    }

    /**
     * A missing path, or one that holds a plain value rather than a section, yields an empty list.
     * Passing an empty path addresses this section itself.
     */
    public List getKeysOf(String path, boolean deep) {
        if (!this.section.isConfigurationSection(path)) {
            return new ArrayList();
        }
        return new ArrayList(this.section.getConfigurationSection(path).getKeys(deep));
    }

    public List getStringListOf(String path) {
        // Each entry is passed through PathUtils.colorize, and a NullPointerException during the
        // loop ends it, returning whatever entries were added so far.
        ArrayList list = new ArrayList();
        try {
            for (String entry : this.section.getStringList(path)) {
                list.add(PathUtils.colorize(entry));
            }
        } catch (NullPointerException e) {
        }
        return list;
    }

    /**
     * A missing path returns def, but a present value that is not an exact constant name after
     * uppercasing is reported and yields null, not def. For example, "zombie" gives ZOMBIE, while
     * "zombi" reports "ZOMBI" and returns null.
     */
    @Nullable
    public EntityType getEntityTypeOrReport(String path, EntityType def, @Nullable Consumer<String> reportError) {
        if (this.hasPath(path)) {
            String unformattedEntityType = this.getString(path).toUpperCase();
            try {
                return EntityType.valueOf(unformattedEntityType);
            } catch (Exception e) {
                if (reportError != null) {
                    reportError.accept(unformattedEntityType);
                }
                return null;
            }
        }
        return def;
    }

    public List getEnumList(Class cls, String path) {
        // With no report list, invalid names are dropped without notice.
        return this.getEnumListOr(cls, path, null);
    }

    // Invalid names are collected into invalidEnumReports when it is given.
    public List getEnumListOr(Class cls, String path, @Nullable List invalidEnumReports) {
        // A null parse result is turned into an exception, so both null results and thrown errors
        // take the same catch path. There the entry is removed from entities and i is stepped
        // back, so the entry that shifts into slot i is still visited. For example, with
        // ["zombie","bad","cow"] and an entity enum, "bad" is removed at i=1 and i returns to 0.
        // The loop then reads "cow" at 1, giving [ZOMBIE, COW] with "BAD" reported.
        ArrayList enums = new ArrayList();
        if (!this.hasPath(path)) {
            return enums;
        }
        List entities = this.getStringList(path);
        for (int i = 0; i < entities.size(); ++i) {
            String unformattedEntityType = ((String) entities.get(i)).toUpperCase();
            try {
                Object parsed = EnumParser.parseEnumOrNull(unformattedEntityType, cls);
                if (parsed == null) {
                    throw new IllegalArgumentException(unformattedEntityType);
                }
                enums.add(parsed);
                continue;
            } catch (Exception e) {
                if (invalidEnumReports != null) {
                    invalidEnumReports.add(unformattedEntityType);
                }
                entities.remove(i);
                --i;
            }
        }
        return enums;
    }

    @NotNull
    public List getEntityTypes(String path) {
        ArrayList<EntityType> types = new ArrayList<EntityType>();
        if (!this.hasPath(path)) {
            return types;
        }
        List<String> list = this.getStringList(path);
        for (String name : list) {
            EntityType type = EnumParser.parseEnumOrNull(name.toUpperCase(), EntityType.class);
            if (type != null) {
                types.add(type);
                continue;
            }
            name = name.toLowerCase();
            // replaceAll removes every occurrence of the text, not only the leading one.
            if (name.startsWith("minecraft:")) name = name.replaceAll("minecraft:", "");
            type = EntityType.fromName(name);
            if (type != null) {
                types.add(type);
                continue;
            }
            PluginLogger.error("[Items] Invalid vanilla entity type '" + name + "' in " + path + " in yml file: " + this.getCurrentPath());
        }
        return types;
    }

    @Nullable
    public EntityType[] getEntityTypeArray(String path) {
        List entities = this.getEntityTypes(path);
        // No valid types gives null rather than an empty array, so callers must check for null.
        if (entities.isEmpty()) {
            return null;
        }
        return (EntityType[]) entities.toArray(new EntityType[0]);
    }
}
