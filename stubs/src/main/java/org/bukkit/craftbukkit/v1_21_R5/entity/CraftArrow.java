// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class CraftArrow extends CraftEntity implements Arrow {
    private ProjectileSource shooter;
    private PickupStatus pickupStatus = PickupStatus.ALLOWED;
    private double damage = 2;

    public CraftArrow(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.projectile.Arrow(), EntityType.ARROW, uuid, location);
    }

    @Override
    public net.minecraft.world.entity.projectile.Arrow getHandle() {
        return (net.minecraft.world.entity.projectile.Arrow) entity;
    }

    @Override
    protected double width() {
        return 0.5;
    }

    @Override
    protected double height() {
        return 0.5;
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
    }

    @Override
    public boolean doesBounce() {
        return false;
    }

    @Override
    public PickupStatus getPickupStatus() {
        return pickupStatus;
    }

    @Override
    public ItemStack getItemStack() {
        return new ItemStack(Material.ARROW);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    @Override
    public void setDamage(double damage) {
        this.damage = damage;
    }
}
