// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private boolean visible = true;
    private boolean small;
    private boolean marker;

    public CraftArmorStand(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.LivingEntity(), EntityType.ARMOR_STAND, uuid, location);
    }

    @Override
    protected double width() {
        return marker ? 0 : small ? 0.25 : 0.5;
    }

    @Override
    protected double height() {
        return marker ? 0 : small ? 0.9875 : 1.975;
    }

    @Override
    public ItemStack getHelmet() {
        return getEquipment().getHelmet();
    }

    @Override
    public void setHelmet(ItemStack item) {
        getEquipment().setHelmet(item);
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
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public void setCanTick(boolean tick) {
    }
}
