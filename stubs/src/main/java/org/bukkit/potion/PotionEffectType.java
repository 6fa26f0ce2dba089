// Stand-in for the game server API (org.bukkit.potion): only what the plug-in calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType HASTE = register("haste");
    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");
    public static final PotionEffectType STRENGTH = register("strength");
    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");
    public static final PotionEffectType JUMP_BOOST = register("jump_boost");
    public static final PotionEffectType NAUSEA = register("nausea");
    public static final PotionEffectType RESISTANCE = register("resistance");
    public static final PotionEffectType INVISIBILITY = register("invisibility");

    private static PotionEffectType register(String key) {
        PotionEffectType t = new org.bukkit.craftbukkit.v1_21_R5.potion.CraftPotionEffectType(NamespacedKey.minecraft(key));
        BY_KEY.put(t.getKey(), t);
        return t;
    }

    public abstract String getName();

    public static PotionEffectType getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }
}
