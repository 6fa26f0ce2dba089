// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ArmorStand extends LivingEntity {
    ItemStack getHelmet();

    void setHelmet(ItemStack item);

    boolean isVisible();

    void setVisible(boolean visible);

    void setSmall(boolean small);

    void setBasePlate(boolean basePlate);

    void setMarker(boolean marker);

    void setCanTick(boolean tick);
}
