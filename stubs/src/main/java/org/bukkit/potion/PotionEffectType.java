// Stand-in for the game server API (org.bukkit.potion): only what the plug-in calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    // the effects of the game version the server reports (1.21.8)
    public static final PotionEffectType SPEED = register("speed");
    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType HASTE = register("haste");
    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");
    public static final PotionEffectType STRENGTH = register("strength");
    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");
    public static final PotionEffectType JUMP_BOOST = register("jump_boost");
    public static final PotionEffectType NAUSEA = register("nausea");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType RESISTANCE = register("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = register("water_breathing");
    public static final PotionEffectType INVISIBILITY = register("invisibility");
    public static final PotionEffectType BLINDNESS = register("blindness");
    public static final PotionEffectType NIGHT_VISION = register("night_vision");
    public static final PotionEffectType HUNGER = register("hunger");
    public static final PotionEffectType WEAKNESS = register("weakness");
    public static final PotionEffectType POISON = register("poison");
    public static final PotionEffectType WITHER = register("wither");
    public static final PotionEffectType HEALTH_BOOST = register("health_boost");
    public static final PotionEffectType ABSORPTION = register("absorption");
    public static final PotionEffectType SATURATION = register("saturation");
    public static final PotionEffectType GLOWING = register("glowing");
    public static final PotionEffectType LEVITATION = register("levitation");
    public static final PotionEffectType LUCK = register("luck");
    public static final PotionEffectType UNLUCK = register("unluck");
    public static final PotionEffectType SLOW_FALLING = register("slow_falling");
    public static final PotionEffectType CONDUIT_POWER = register("conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = register("dolphins_grace");
    public static final PotionEffectType BAD_OMEN = register("bad_omen");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = register("hero_of_the_village");
    public static final PotionEffectType DARKNESS = register("darkness");
    public static final PotionEffectType TRIAL_OMEN = register("trial_omen");
    public static final PotionEffectType RAID_OMEN = register("raid_omen");
    public static final PotionEffectType WIND_CHARGED = register("wind_charged");
    public static final PotionEffectType WEAVING = register("weaving");
    public static final PotionEffectType OOZING = register("oozing");
    public static final PotionEffectType INFESTED = register("infested");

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
