// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A block state property; two properties of one name and value type are the same property. */
public class Property<T extends Comparable<T>> {
    private static final Map<String, Property<?>> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Class<T> clazz;

    public Property(String name, Class<T> clazz) {
        this(name, clazz, true);
    }

    private Property(String name, Class<T> clazz, boolean register) {
        this.name = name;
        this.clazz = clazz;
        if (register) BY_NAME.putIfAbsent(name, this);
    }

    public String getName() { return name; }

    /** The value's text form, as in "note=5" or "half=top". */
    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    /** The value of this text form, or null when it is not one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T getValue(String text) {
        try {
            if (clazz == Integer.class) return (T) Integer.valueOf(text);
            if (clazz == Boolean.class) return (T) Boolean.valueOf(text);
            if (clazz.isEnum()) return (T) Enum.valueOf((Class) clazz, text.toUpperCase(Locale.ROOT));
            if (clazz == String.class) return (T) text;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** The property of this name made so far, or a text-valued one. */
    public static Property<?> byName(String name) {
        Property<?> p = BY_NAME.get(name);
        return p != null ? p : new Property<>(name, String.class, false);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Property<?> p && p.name.equals(name) && p.clazz == clazz; }

    @Override
    public int hashCode() { return name.hashCode() * 31 + clazz.hashCode(); }

    @Override
    public String toString() { return name; }
}
