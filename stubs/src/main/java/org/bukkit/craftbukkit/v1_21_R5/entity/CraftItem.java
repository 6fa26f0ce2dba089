// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack = new ItemStack(Material.STONE);
    private int pickupDelay = 10;

    public CraftItem(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.Entity(), EntityType.ITEM, uuid, location);
    }

    @Override
    protected double width() {
        return 0.25;
    }

    @Override
    protected double height() {
        return 0.25;
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public void setPickupDelay(int delay) {
        pickupDelay = delay;
    }

    @Override
    public void setOwner(UUID owner) {
    }
}
