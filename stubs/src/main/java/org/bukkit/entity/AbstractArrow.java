// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface AbstractArrow extends Projectile {
    PickupStatus getPickupStatus();

    ItemStack getItemStack();

    double getDamage();

    void setDamage(double damage);

    enum PickupStatus {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
