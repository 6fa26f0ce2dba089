// Stand-in for the game server API (org.bukkit.attribute): only what the plug-in calls.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
    GENERIC_ARMOR("armor");

    private final NamespacedKey key;

    Attribute(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
