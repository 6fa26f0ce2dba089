// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): a thrown trident, keeping its item and shooter.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Trident;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class CraftTrident extends CraftEntity implements Trident {
    private ProjectileSource shooter;
    private ItemStack item = new ItemStack(Material.TRIDENT);
    private double damage = 8;

    public CraftTrident(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.projectile.AbstractArrow(), EntityType.TRIDENT, uuid, location);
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
        return PickupStatus.ALLOWED;
    }

    @Override
    public ItemStack getItemStack() {
        return item.clone();
    }

    /** The thrown stack, as the server sets it when the trident leaves the hand. */
    public void setItemStack(ItemStack item) {
        this.item = item.clone();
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
