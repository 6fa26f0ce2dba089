// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public class AbstractArrow extends net.minecraft.world.entity.Entity {
    private final ItemStack pickupItemStack = ItemStack.EMPTY;

    /** The item given back when the arrow is picked up (the plug-in finds it by its return type). */
    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

}
