// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.attribute): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;

public final class CraftAttribute {
    private CraftAttribute() {
    }

    /** The attribute of a key such as "minecraft:armor", or null. */
    public static Attribute stringToBukkit(String string) {
        NamespacedKey key = NamespacedKey.fromString(string);
        for (Attribute a : Attribute.values()) {
            if (a.getKey().equals(key)) return a;
        }
        return null;
    }
}
