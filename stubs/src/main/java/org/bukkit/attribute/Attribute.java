// Stand-in for the game server API (org.bukkit.attribute): only what the plug-in calls.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
    GENERIC_ARMOR("armor"),
    GENERIC_ARMOR_TOUGHNESS("armor_toughness"),
    GENERIC_ATTACK_DAMAGE("attack_damage"),
    GENERIC_ATTACK_KNOCKBACK("attack_knockback"),
    GENERIC_ATTACK_SPEED("attack_speed"),
    GENERIC_KNOCKBACK_RESISTANCE("knockback_resistance"),
    GENERIC_LUCK("luck"),
    GENERIC_MAX_HEALTH("max_health"),
    GENERIC_MOVEMENT_SPEED("movement_speed"),
    GENERIC_SCALE("scale");

    private final NamespacedKey key;

    Attribute(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
