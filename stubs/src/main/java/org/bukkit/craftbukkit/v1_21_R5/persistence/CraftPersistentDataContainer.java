// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.persistence): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Keeps primitive values in memory, by key. */
public class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public CraftPersistentDataContainer() {
    }

    public CraftPersistentDataContainer(CraftPersistentDataContainer from) {
        from.values.forEach((k, v) -> values.put(k, copy(v)));
    }

    private static Object copy(Object v) {
        if (v instanceof byte[] b) return b.clone();
        if (v instanceof int[] i) return i.clone();
        if (v instanceof long[] l) return l.clone();
        if (v instanceof CraftPersistentDataContainer c) return new CraftPersistentDataContainer(c);
        return v;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, copy(type.toPrimitive(value, this)));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName()
                + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(copy(v)), this);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C v = has(key, type) ? get(key, type) : null;
        return v != null ? v : defaultValue;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Set.copyOf(values.keySet());
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void copyTo(PersistentDataContainer other, boolean replace) {
        CraftPersistentDataContainer target = (CraftPersistentDataContainer) other;
        values.forEach((k, v) -> {
            if (replace || !target.values.containsKey(k)) target.values.put(k, copy(v));
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftPersistentDataContainer c) || c.values.size() != values.size()) return false;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            Object w = c.values.get(e.getKey());
            if (!java.util.Objects.deepEquals(e.getValue(), w)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append('=')
            .append(v instanceof byte[] b ? java.util.Arrays.toString(b) : v));
        return sb.append('}').toString();
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return this;
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new CraftPersistentDataContainer();
    }
}
