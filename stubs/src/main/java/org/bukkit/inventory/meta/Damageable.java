// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);

    boolean hasMaxDamage();

    int getMaxDamage();

    void setMaxDamage(Integer maxDamage);

    @Override
    Damageable clone();
}
