// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public interface ItemDisplay extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack item);

    void setItemDisplayTransform(ItemDisplayTransform display);

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);

    void setInterpolationDelay(int ticks);

    void setTeleportDuration(int duration);

    void setDisplayWidth(float width);

    void setDisplayHeight(float height);

    void setShadowRadius(float radius);

    enum ItemDisplayTransform {
        NONE, THIRDPERSON_LEFTHAND, THIRDPERSON_RIGHTHAND, FIRSTPERSON_LEFTHAND, FIRSTPERSON_RIGHTHAND, HEAD, GUI, GROUND, FIXED
    }
}
