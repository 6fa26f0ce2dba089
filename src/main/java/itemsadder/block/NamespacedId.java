package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * A "namespace:id" identifier; the base of content entries named that way.
 */
public class NamespacedId {
    public final String namespace;
    public final String id;

    public NamespacedId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespacedID() {
        return namespace + ":" + id;
    }

    @Override
    public String toString() {
        return getNamespacedID();
    }

    /**
     * An id without namespace gets the given one; an id with a namespace is kept.
     */
    public static String normalize(String value, String defaultNamespace) {
        return value.contains(":") ? value : defaultNamespace + ":" + value;
    }

    /**
     * Null for a blank id or one with more than one ':'.
     */
    @Nullable
    public static NamespacedId parse(String value, String defaultNamespace) {
        if (value == null || value.isBlank()) return null;
        String[] split = value.split(":", -1);
        if (split.length == 1) return new NamespacedId(defaultNamespace, split[0]);
        if (split.length != 2 || split[0].isEmpty() || split[1].isEmpty()) return null;
        return new NamespacedId(split[0], split[1]);
    }
}
