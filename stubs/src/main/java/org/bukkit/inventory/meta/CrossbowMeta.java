// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.inventory.ItemStack;

public interface CrossbowMeta extends ItemMeta {
    boolean hasChargedProjectiles();

    void setChargedProjectiles(List<ItemStack> projectiles);

    void addChargedProjectile(ItemStack item);

    @Override
    CrossbowMeta clone();
}
