// Stand-in for the game server API (org.bukkit.configuration): only what the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * A configuration section kept in memory: an ordered map of keys to values, nested sections being
 * MemorySections themselves. Paths use the root's path separator; defaults come from the root.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new LinkedHashMap<>();
    private final Map<String, List<String>> inlineComments = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** The root section (a Configuration). */
    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    private char separator() {
        return root.options().pathSeparator();
    }

    private static String createPath(ConfigurationSection section, String key) {
        char sep = section.getRoot().options().pathSeparator();
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection s = section; s != null && s.getParent() != null; s = s.getParent()) {
            if (builder.length() > 0) builder.insert(0, sep);
            builder.insert(0, s.getName());
        }
        if (key != null && !key.isEmpty()) {
            if (builder.length() > 0) builder.append(sep);
            builder.append(key);
        }
        return builder.toString();
    }

    /** The section that holds the last key of the path (created when asked), and that key. */
    private MemorySection sectionFor(String path, boolean create) {
        char sep = separator();
        MemorySection section = this;
        int i1 = -1, i2;
        while ((i2 = path.indexOf(sep, i1 + 1)) != -1) {
            String node = path.substring(i1 + 1, i2);
            Object o = section.map.get(node);
            if (o instanceof MemorySection ms) section = ms;
            else if (create) section = (MemorySection) section.createSection(node);
            else return null;
            i1 = i2;
        }
        return section;
    }

    private String lastKey(String path) {
        return path.substring(path.lastIndexOf(separator()) + 1);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        collect(this, out, null, deep);
        return out;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(this, null, out, deep);
        return out;
    }

    private void collect(MemorySection section, Set<String> keys, Map<String, Object> values, boolean deep) {
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            String key = createPath(section, e.getKey()).substring(fullPath.isEmpty() ? 0 : fullPath.length() + 1);
            if (keys != null) keys.add(key);
            if (values != null) values.put(key, e.getValue());
            if (deep && e.getValue() instanceof MemorySection ms) collect(ms, keys, values, true);
        }
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    private Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = sectionFor(path, false);
        if (section == null) return def;
        Object value = section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = sectionFor(path, true);
        String key = lastKey(path);
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = sectionFor(path, true);
        String key = lastKey(path);
        MemorySection result = new MemorySection(section, key);
        section.map.put(key, result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) section.createSection(key, m);
            else section.set(key, e.getValue());
        }
        return section;
    }

    private static boolean isScalar(Object o) {
        return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return isScalar(val) ? val.toString() : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> l ? l : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    private <T> List<T> convertList(String path, Function<Object, T> convert) {
        List<?> list = getList(path);
        List<T> out = new ArrayList<>();
        if (list == null) return out;
        for (Object o : list) {
            T t = o == null ? null : convert.apply(o);
            if (t != null) out.add(t);
        }
        return out;
    }

    private static Number number(Object o) {
        if (o instanceof Number n) return n;
        if (o instanceof Character c) return (int) c;
        if (o instanceof String s) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public List<String> getStringList(String path) {
        return convertList(path, o -> isScalar(o) ? String.valueOf(o) : null);
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).intValue());
    }

    @Override
    public List<Boolean> getBooleanList(String path) {
        return convertList(path, o -> o instanceof Boolean b ? b : o instanceof String s ? (s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null) : null);
    }

    @Override
    public List<Double> getDoubleList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).doubleValue());
    }

    @Override
    public List<Float> getFloatList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).floatValue());
    }

    @Override
    public List<Long> getLongList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).longValue());
    }

    @Override
    public List<Byte> getByteList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).byteValue());
    }

    @Override
    public List<Character> getCharacterList(String path) {
        return convertList(path, o -> o instanceof Character c ? c : o instanceof String s && s.length() == 1 ? s.charAt(0) : o instanceof Number n ? (char) n.intValue() : null);
    }

    @Override
    public List<Short> getShortList(String path) {
        return convertList(path, o -> number(o) == null ? null : number(o).shortValue());
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        return convertList(path, o -> o instanceof Map<?, ?> m ? m : o instanceof MemorySection ms ? ms.getValues(false) : null);
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz) {
        Object def = getDefault(path);
        return getObject(path, clazz, clazz.isInstance(def) ? clazz.cast(def) : null);
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz, T def) {
        Object val = get(path, def);
        return clazz.isInstance(val) ? clazz.cast(val) : def;
    }

    @Override
    public <T extends ConfigurationSerializable> T getSerializable(String path, Class<T> clazz) {
        return getObject(path, clazz);
    }

    @Override
    public <T extends ConfigurationSerializable> T getSerializable(String path, Class<T> clazz, T def) {
        return getObject(path, clazz, def);
    }

    @Override
    public Vector getVector(String path) {
        return getObject(path, Vector.class);
    }

    @Override
    public Vector getVector(String path, Vector def) {
        return getObject(path, Vector.class, def);
    }

    @Override
    public boolean isVector(String path) {
        return get(path) instanceof Vector;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String path) {
        return getObject(path, OfflinePlayer.class);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String path, OfflinePlayer def) {
        return getObject(path, OfflinePlayer.class, def);
    }

    @Override
    public boolean isOfflinePlayer(String path) {
        return get(path) instanceof OfflinePlayer;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return getObject(path, ItemStack.class);
    }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        return getObject(path, ItemStack.class, def);
    }

    @Override
    public boolean isItemStack(String path) {
        return get(path) instanceof ItemStack;
    }

    @Override
    public Color getColor(String path) {
        return getObject(path, Color.class);
    }

    @Override
    public Color getColor(String path, Color def) {
        return getObject(path, Color.class, def);
    }

    @Override
    public boolean isColor(String path) {
        return get(path) instanceof Color;
    }

    @Override
    public Location getLocation(String path) {
        return getObject(path, Location.class);
    }

    @Override
    public Location getLocation(String path, Location def) {
        return getObject(path, Location.class, def);
    }

    @Override
    public boolean isLocation(String path) {
        return get(path) instanceof Location;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection cs ? cs : null;
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        return defaults != null && defaults.isConfigurationSection(fullPath) ? defaults.getConfigurationSection(fullPath) : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        root.addDefault(createPath(this, path), value);
    }

    @Override
    public List<String> getComments(String path) {
        MemorySection section = sectionFor(path, false);
        List<String> list = section == null ? null : section.comments.get(lastKey(path));
        return list == null ? List.of() : List.copyOf(list);
    }

    @Override
    public List<String> getInlineComments(String path) {
        MemorySection section = sectionFor(path, false);
        List<String> list = section == null ? null : section.inlineComments.get(lastKey(path));
        return list == null ? List.of() : List.copyOf(list);
    }

    @Override
    public void setComments(String path, List<String> comments) {
        MemorySection section = sectionFor(path, true);
        if (comments == null) section.comments.remove(lastKey(path));
        else section.comments.put(lastKey(path), new ArrayList<>(comments));
    }

    @Override
    public void setInlineComments(String path, List<String> comments) {
        MemorySection section = sectionFor(path, true);
        if (comments == null) section.inlineComments.remove(lastKey(path));
        else section.inlineComments.put(lastKey(path), new ArrayList<>(comments));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
