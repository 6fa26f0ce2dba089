/*
 * Static helpers for building lists, counting into maps, nested map lookup and null-tolerant
 * tests; they work on the caller's collections directly except where they allocate a new list.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class CollectionUtils {

    static public void increment(HashMap<Object, Integer> map, Object key) {
        // merge stores 1 for a new key and otherwise adds 1, so counting "a" twice leaves a=2.
        map.merge(key, 1, Integer::sum);
    }

    static public <K, K2, V> V computeNested(HashMap<K, HashMap<K2, V>> map, K key, K2 key2, Function<? super K2, ? extends V> function) {
        // The inner map is created on first use of key; function runs only when key2 is absent
        // from that inner map.
        return map.computeIfAbsent(key, s -> new HashMap<>()).computeIfAbsent(key2, function);
    }

    public static String[] arrayOf(String... v) {
        return v;
    }

    @SafeVarargs
    public static <T> List<T> asList(T... v) {
        // Arrays.asList is a fixed-size view backed by the varargs array, so add or remove throws;
        // newMutableList copies into an ArrayList for that.
        return Arrays.asList(v);
    }

    @SafeVarargs
    public static <T> List<T> newMutableList(T... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    // The argument is an initial capacity: the returned list starts empty
    public static List<Boolean> listOfBooleans(boolean... v) {
        return new ArrayList<>(countTrue(v));
    }

    @SafeVarargs
    public static <T> List<T> nonNullList(boolean v, T... l) {
        List<T> list = new ArrayList<>();
        for (T t : l) {
            if (t != null) list.add(t);
        }
        return list;
    }

    public static <T> List<T> appendTo(List<T> l, T v) {
        if (l == null) {
            // A null list is replaced by a new one, so callers must keep the returned list.
            l = new ArrayList<>();
        }
        l.add(v);
        return l;
    }

    public static <T> boolean listContains(List<T> l, T v) {
        if (l == null) return false;
        return l.contains(v);
    }

    @Nullable
    public static <T> Object findKey(Map<Object, T> map, T value) {
        for (Map.Entry<Object, T> en : map.entrySet()) {
            // When several keys share the value, the first one in the map's iteration order is
            // returned.
            if (en.getValue().equals(value)) {
                return en.getKey();
            }
        }
        return null;
    }

    public static <T> boolean test(T v, Mapper<T, Boolean> mapper) {
        if (v != null) {
            return mapper.call(v);
        }
        return false;
    }

    public static <T, T2> T2 mapOr(T v, Mapper<T, T2> mapper, T2 def) {
        if (v != null) {
            return mapper.call(v);
        }
        return def;
    }

    public static int countTrue(boolean... bool) {
        int t = 0;
        // For (true, false, true) the loop counts 2.
        for (boolean b : bool) {
            if (b) t++;
        }
        return t;
    }


}
