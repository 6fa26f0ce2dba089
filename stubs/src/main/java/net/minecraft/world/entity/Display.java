// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    public static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID = EntityDataAccessor.next();
    public static final EntityDataAccessor<Integer> DATA_POS_ROT_INTERPOLATION_DURATION_ID = EntityDataAccessor.next();

    public Display(EntityType<?> type, Level level) {
        super(type, level);
        getEntityData().define(DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 0);
        getEntityData().define(DATA_POS_ROT_INTERPOLATION_DURATION_ID, 0);
    }

    private float shadowRadius, width, height;

    public void setShadowRadius(float radius) { this.shadowRadius = radius; }
    public void setWidth(float width) { this.width = width; }
    public void setHeight(float height) { this.height = height; }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() { return itemStack; }
        public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
    }
}
