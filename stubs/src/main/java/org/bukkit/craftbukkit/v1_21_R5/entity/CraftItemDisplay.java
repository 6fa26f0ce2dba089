// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CraftItemDisplay extends CraftEntity implements ItemDisplay {
    private ItemStack item;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private float width;
    private float height;

    public CraftItemDisplay(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.Entity(), EntityType.ITEM_DISPLAY, uuid, location);
    }

    @Override
    protected double width() {
        return width;
    }

    @Override
    protected double height() {
        return height;
    }

    @Override
    public ItemStack getItemStack() {
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public void setItemStack(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    @Override
    public void setItemDisplayTransform(ItemDisplayTransform display) {
        transform = display;
    }

    @Override
    public Transformation getTransformation() {
        return new Transformation(new Vector3f(transformation.getTranslation()), new Quaternionf(transformation.getLeftRotation()),
            new Vector3f(transformation.getScale()), new Quaternionf(transformation.getRightRotation()));
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    @Override
    public void setInterpolationDuration(int duration) {
    }

    @Override
    public void setInterpolationDelay(int ticks) {
    }

    @Override
    public void setTeleportDuration(int duration) {
    }

    @Override
    public void setDisplayWidth(float width) {
        this.width = width;
    }

    @Override
    public void setDisplayHeight(float height) {
        this.height = height;
    }

    @Override
    public void setShadowRadius(float radius) {
    }

    /** The API object of a game item display (its handle). */
    public CraftItemDisplay(net.minecraft.world.entity.Entity handle, Location location) {
        super(handle, EntityType.ITEM_DISPLAY, handle.getUUID(), location);
    }
}
