// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.potion): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.potion;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionEffectType;

public class CraftPotionEffectType extends PotionEffectType {
    private final NamespacedKey key;

    public CraftPotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    public static Holder<MobEffect> bukkitToMinecraftHolder(PotionEffectType type) {
        return Holder.direct(new MobEffect(type.getKey().toString()));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return key.getKey().toUpperCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "CraftPotionEffectType[" + key + "]";
    }
}
