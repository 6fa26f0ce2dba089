// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {
    ItemStack getItem();

    void setItem(ItemStack item);

    void setItem(ItemStack item, boolean playSound);

    Rotation getRotation();

    void setRotation(Rotation rotation);

    boolean isVisible();

    void setVisible(boolean visible);

    void setFixed(boolean fixed);

    boolean setFacingDirection(BlockFace face);
}
