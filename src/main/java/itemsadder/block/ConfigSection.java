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

/**
 * Wraps a Bukkit ConfigurationSection and forwards to it, adding helpers that fall back to a
 * default when a path is absent and that parse enum names case-insensitively. The wrapped section
 * is public and can be used directly.
 */
public class ConfigSection {
    public final ConfigurationSection section;

    public ConfigSection(ConfigurationSection section) {
        this.section = section;
    }

    /**
     * The section comes from file.getConfigurationSection(path), which returns null when the path
     * is not a section; later calls on this instance would then throw NullPointerException.
     */
    public ConfigSection(ConfigFile file, String path) {
        this.section = file.getConfigurationSection(path);
    }

    @NotNull
    public Set<String> getKeys(boolean b) {
        return this.section.getKeys(b);
    }

    @NotNull
    public Map<String, Object> getValues(boolean b) {
        return this.section.getValues(b);
    }

    public boolean contains(@NotNull String s) {
        return this.section.contains(s);
    }

    public boolean containsPath(@NotNull String s, boolean b) {
        return this.section.contains(s, b);
    }

    public boolean isSet(@NotNull String s) {
        return this.section.isSet(s);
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
    public Object getRaw(@NotNull String s) {
        return this.section.get(s);
    }

    @Nullable
    public Object getValueOr(@NotNull String s, @Nullable Object o) {
        return this.section.get(s, o);
    }

    public void setValue(@NotNull String s, @Nullable Object o) {
        this.section.set(s, o);
    }

    @NotNull
    public ConfigurationSection createSection(@NotNull String s) {
        return this.section.createSection(s);
    }

    @NotNull
    public ConfigurationSection createSectionWith(@NotNull String s, @NotNull Map map) {
        return this.section.createSection(s, map);
    }

    @Nullable
    public String getString(@NotNull String s) {
        return this.section.getString(s);
    }

    @Nullable
    public String getStringOr(@NotNull String s, @Nullable String def) {
        return this.section.getString(s, def);
    }

    public String getStringWithDefault(@NotNull String s, @NotNull String s2) {
        return this.section.getString(s, s2);
    }

    public boolean isString(@NotNull String s) {
        return this.section.isString(s);
    }

    public int getInt(@NotNull String s) {
        return this.section.getInt(s);
    }

    public int getIntOr(@NotNull String s, int n) {
        return this.section.getInt(s, n);
    }

    /**
     * Falls back only when the path is missing entirely. A present value that is not a number
     * still yields getInt's zero rather than n.
     */
    public Integer nullableInt(@NotNull String s, @Nullable Integer n) {
        return (this.section.contains(s)) ? Integer.valueOf(this.section.getInt(s)) : n;
    }

    public boolean isInt(@NotNull String s) {
        return this.section.isInt(s);
    }

    public boolean getBoolean(@NotNull String s) {
        return this.section.getBoolean(s);
    }

    public boolean getBooleanOr(@NotNull String s, boolean b) {
        return this.section.getBoolean(s, b);
    }

    public boolean isBoolean(@NotNull String s) {
        return this.section.isBoolean(s);
    }

    public double getDouble(@NotNull String s) {
        return this.section.getDouble(s);
    }

    public double getDoubleOr(@NotNull String s, double n) {
        return this.section.getDouble(s, n);
    }

    public boolean isDouble(@NotNull String s) {
        return this.section.isDouble(s);
    }

    public long getLong(@NotNull String s) {
        return this.section.getLong(s);
    }

    public long getLongOr(@NotNull String s, long n) {
        return this.section.getLong(s, n);
    }

    public boolean isLong(@NotNull String s) {
        return this.section.isLong(s);
    }

    @Nullable
    public List getList(@NotNull String s) {
        return this.section.getList(s);
    }

    @Nullable
    public List getListOr(@NotNull String s, @Nullable List def) {
        return this.section.getList(s, def);
    }

    public boolean isList(@NotNull String s) {
        return this.section.isList(s);
    }

    @NotNull
    public List<String> getStringList(@NotNull String s) {
        return this.section.getStringList(s);
    }

    @NotNull
    public List getIntegerList(@NotNull String s) {
        return this.section.getIntegerList(s);
    }

    @NotNull
    public List getBooleanList(@NotNull String s) {
        return this.section.getBooleanList(s);
    }

    @NotNull
    public List getDoubleList(@NotNull String s) {
        return this.section.getDoubleList(s);
    }

    @NotNull
    public List getFloatList(@NotNull String s) {
        return this.section.getFloatList(s);
    }

    @NotNull
    public List getLongList(@NotNull String s) {
        return this.section.getLongList(s);
    }

    @NotNull
    public List getByteList(@NotNull String s) {
        return this.section.getByteList(s);
    }

    @NotNull
    public List getCharacterList(@NotNull String s) {
        return this.section.getCharacterList(s);
    }

    @NotNull
    public List getShortList(@NotNull String s) {
        return this.section.getShortList(s);
    }

    @NotNull
    public List getMapList(@NotNull String s) {
        return this.section.getMapList(s);
    }

    @Nullable
    public Object getObject(@NotNull String s, @NotNull Class clazz) {
        return this.section.getObject(s, clazz);
    }

    @Nullable
    public Object getObjectOr(@NotNull String s, @NotNull Class clazz, @Nullable Object def) {
        return this.section.getObject(s, clazz, def);
    }

    @Nullable
    public ConfigurationSerializable getSerializable(@NotNull String s, @NotNull Class clazz) {
        return this.section.getSerializable(s, clazz);
    }

    @Nullable
    public ConfigurationSerializable getSerializableOr(@NotNull String s, @NotNull Class clazz, @Nullable ConfigurationSerializable configurationSerializable) {
        return this.section.getSerializable(s, clazz, configurationSerializable);
    }

    @Nullable
    public Vector getVector(@NotNull String s) {
        return this.section.getVector(s);
    }

    @Nullable
    public Vector getVectorOr(@NotNull String s, @Nullable Vector def) {
        return this.section.getVector(s, def);
    }

    public boolean isVector(@NotNull String s) {
        return this.section.isVector(s);
    }

    @Nullable
    public OfflinePlayer getOfflinePlayer(@NotNull String s) {
        return this.section.getOfflinePlayer(s);
    }

    @Nullable
    public OfflinePlayer getOfflinePlayerOr(@NotNull String s, @Nullable OfflinePlayer player) {
        return this.section.getOfflinePlayer(s, player);
    }

    public boolean isOfflinePlayer(@NotNull String s) {
        return this.section.isOfflinePlayer(s);
    }

    @Nullable
    public ItemStack getItemStack(@NotNull String s) {
        return this.section.getItemStack(s);
    }

    @Nullable
    public ItemStack getItemStackOr(@NotNull String s, @Nullable ItemStack stack) {
        return this.section.getItemStack(s, stack);
    }

    public boolean isItemStack(@NotNull String s) {
        return this.section.isItemStack(s);
    }

    @Nullable
    public Color getColor(@NotNull String s) {
        return this.section.getColor(s);
    }

    @Nullable
    public Color getColorOr(@NotNull String s, @Nullable Color color) {
        return this.section.getColor(s, color);
    }

    public boolean isColor(@NotNull String s) {
        return this.section.isColor(s);
    }

    @Nullable
    public Location getLocation(@NotNull String s) {
        return this.section.getLocation(s);
    }

    @Nullable
    public Location getLocationOr(@NotNull String s, @Nullable Location location) {
        return this.section.getLocation(s, location);
    }

    public boolean isLocation(@NotNull String s) {
        return this.section.isLocation(s);
    }

    @Nullable
    public ConfigurationSection getConfigurationSection(@NotNull String s) {
        return this.section.getConfigurationSection(s);
    }

    @Nullable
    public ConfigSection getSectionWrapper(@NotNull String s) {
        ConfigurationSection cs = this.getConfigurationSection(s);
        return (cs != null) ? new ConfigSection(cs) : null;
    }

    public boolean isConfigurationSection(@NotNull String s) {
        return this.section.isConfigurationSection(s);
    }

    @Nullable
    public ConfigurationSection getDefaultSection() {
        return this.section.getDefaultSection();
    }

    public void addDefault(@NotNull String s, @Nullable Object o) {
        this.section.addDefault(s, o);
    }

    @NotNull
    public List getComments(@NotNull String s) {
        return this.section.getComments(s);
    }

    @NotNull
    public List getInlineComments(@NotNull String s) {
        return this.section.getInlineComments(s);
    }

    public void setComments(@NotNull String s, @Nullable List list) {
        this.section.setComments(s, list);
    }

    public void setInlineComments(@NotNull String s, @Nullable List list) {
        this.section.setInlineComments(s, list);
    }

    /**
     * Passes null as the default, so an unknown or missing name gives null.
     */
    public Enum getEnum(String path, Class enumClass) {
        return ConfigFile.getEnum(this.section, path, enumClass, null);
    }

    public Enum getEnumOr(String path, Class enumClass, Enum def) {
        return ConfigFile.getEnum(this.section, path, enumClass, def);
    }

    /**
     * The path's text is upper-cased before parsing, so "zombie" and "ZOMBIE" match the same
     * constant. reportError fires whenever the result is null, which includes a missing path with
     * a null def; in that case it receives null rather than a string.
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

    public List<String> getKeysList(String path) {
        return this.getSectionKeys(path, false);
    }

    @NotNull
    public List getSectionKeys(String path, boolean deep) {
        ConfigurationSection cs = this.section.getConfigurationSection(path);
        // Returns a fresh list in both branches, so callers may modify it. A missing or
        // non-section path yields an empty list.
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
    public Long getLongOrNull(@NotNull String s, @Nullable Long def) {
        // Checks presence with contains, so a present but non-numeric value becomes 0 instead of
        // def.
        return (this.hasPath(s)) ? Long.valueOf(this.section.getLong(s)) : def;
    }

    @Nullable
    public Float getFloatOrNull(String path, @Nullable Float def) {
        // The value is read as a double and narrowed to float, which can lose precision; for
        // example, 0.1 becomes 0.1f.
        return (this.hasPath(path)) ? Float.valueOf((float) this.section.getDouble(path)) : def;
    }

    public float getFloatOr(String path, float def) {
        return (this.hasPath(path)) ? ((float) this.section.getDouble(path)) : def;
    }

    public float getFloat(String path) {
        return this.getFloatOr(path, 0.0f);
    }

    @Nullable
    public Double getDoubleOrNull(String path, @Nullable Double def) {
        return (this.hasPath(path)) ? Double.valueOf(this.section.getDouble(path)) : def;
    }

    @Nullable
    public Boolean getBooleanOrNull(String path, @Nullable Boolean def) {
        return (this.hasPath(path)) ? Boolean.valueOf(this.section.getBoolean(path)) : def;
    }

    public Material getMaterialOr(String path, Material def) {
        // getString can return null for a present non-scalar value such as a section, and
        // toUpperCase would then throw NullPointerException. An unknown name yields def.
        return (this.hasPath(path)) ? (Material) EnumParser.parseEnumOrDefault(this.section.getString(path).toUpperCase(), Material.class, def) : def;
    }

    public static Material parseMaterialOr(String path, Material def) {
        return ConfigFile.parseMaterial(path, def);
    }

    public Material getMaterial(String path) {
        return this.getMaterialOr(path, null);
    }

    /**
     * Unlike getEnumOrReport, a missing path returns def silently. The reporter sees only names
     * that are present but unknown, already upper-cased.
     */
    @Nullable
    public Material getMaterialOrReport(String path, Material def, @Nullable Consumer<String> reportError) {
        String mat = this.getString(path);
        if (mat != null) {
            mat = mat.toUpperCase();
            Material foundMat = (Material) EnumParser.parseEnumOrDefault(mat, Material.class, null);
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

    /**
     * Each entry is passed through PathUtils.format. A NullPointerException from the loop is
     * swallowed, and the entries formatted before it are returned.
     */
    public List getStringListOf(String path) {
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
     * A bad name returns null, not def, so callers cannot tell an invalid value from a null
     * default without the reporter. A missing path returns def.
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
        return this.getEnumListOr(cls, path, null);
    }

    // Invalid names are collected into invalidEnumReports when it is given.
    public List getEnumListOr(Class cls, String path, @Nullable List invalidEnumReports) {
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
        // Each name is tried first as an enum constant, e.g. "ZOMBIE". If that fails, it is
        // lower-cased, every "minecraft:" prefix is removed, and it is looked up with
        // EntityType.fromName, e.g. "minecraft:zombie" becomes "zombie". Names that still do not
        // match are logged and skipped.
        List<String> list = this.getStringList(path);
        for (String name : list) {
            EntityType type = (EntityType) EnumParser.parseEnumOrNull(name.toUpperCase(), EntityType.class);
            if (type != null) {
                types.add(type);
                continue;
            }
            name = name.toLowerCase();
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

    /**
     * Returns null rather than an empty array when no valid types were found, including when the
     * path is missing.
     */
    @Nullable
    public EntityType[] getEntityTypeArray(String path) {
        List entities = this.getEntityTypes(path);
        if (entities.isEmpty()) {
            return null;
        }
        return (EntityType[]) entities.toArray(new EntityType[0]);
    }
}
