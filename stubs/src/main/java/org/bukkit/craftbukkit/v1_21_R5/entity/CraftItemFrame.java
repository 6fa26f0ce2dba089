// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

public class CraftItemFrame extends CraftEntity implements ItemFrame {
    private ItemStack item;
    private Rotation rotation = Rotation.NONE;
    private boolean visible = true;
    private BlockFace facing = BlockFace.SOUTH;

    public CraftItemFrame(net.minecraft.world.entity.Entity handle, EntityType type, UUID uuid, Location location) {
        super(handle, type, uuid, location);
    }

    @Override
    protected double width() {
        return 0.75;
    }

    @Override
    protected double height() {
        return 0.75;
    }

    @Override
    public ItemStack getItem() {
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    @Override
    public void setItem(ItemStack item, boolean playSound) {
        setItem(item);
    }

    @Override
    public Rotation getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFixed(boolean fixed) {
    }

    @Override
    public boolean setFacingDirection(BlockFace face) {
        facing = face;
        return true;
    }

    @Override
    public BlockFace getFacing() {
        return facing;
    }

    public static class CraftGlowItemFrame extends CraftItemFrame implements GlowItemFrame {
        public CraftGlowItemFrame(UUID uuid, Location location) {
            super(new net.minecraft.world.entity.Entity(), EntityType.GLOW_ITEM_FRAME, uuid, location);
        }
    }
}
