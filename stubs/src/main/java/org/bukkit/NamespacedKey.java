// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    public String asString() {
        return namespace + ":" + key;
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : string.substring(0, colon);
        String k = colon < 0 ? string : string.substring(colon + 1);
        if (ns.isEmpty()) ns = MINECRAFT;
        if (k.isEmpty() || !ns.matches("[a-z0-9._-]+") || !k.matches("[a-z0-9/._-]+")) return null;
        return new NamespacedKey(ns, k);
    }
}
