// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu(0, null);
    public AbstractContainerMenu bR = containerMenu, cb = containerMenu, cn = containerMenu;

    public Player() {
    }

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() { return new AttributeSupplier.Builder(); }
    public static AttributeSupplier.Builder fQ() { return createAttributes(); }
    public static AttributeSupplier.Builder fX() { return createAttributes(); }
    public static AttributeSupplier.Builder gg() { return createAttributes(); }

    public void attack(net.minecraft.world.entity.Entity target) { }

    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Sends the player's inventory again (nothing to send in a stand-in). */
    public void updateInventory() { }

    public float distanceTo(net.minecraft.world.entity.Entity other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
