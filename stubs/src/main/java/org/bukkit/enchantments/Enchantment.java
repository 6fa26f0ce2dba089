// Stand-in for the game server API (org.bukkit.enchantments): only what the plug-in calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment MULTISHOT = register("multishot", 1);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1);
    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment LOYALTY = register("loyalty", 3);
    public static final Enchantment FORTUNE = register("fortune", 3);
    public static final Enchantment EFFICIENCY = register("efficiency", 5);
    public static final Enchantment FLAME = register("flame", 1);
    public static final Enchantment POWER = register("power", 5);

    private static Enchantment register(String key, int maxLevel) {
        Enchantment e = new org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment(NamespacedKey.minecraft(key), maxLevel);
        BY_KEY.put(e.getKey(), e);
        return e;
    }

    public abstract int getMaxLevel();

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    public static Enchantment[] values() {
        return BY_KEY.values().toArray(new Enchantment[0]);
    }
}
