// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);

    boolean clearCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    Color getColor();

    void setColor(Color color);

    @Override
    PotionMeta clone();
}
