/*
 * A FoodLevelChangeEvent subtype, built with or without an item, that forwards its arguments to
 * the superclass; its distinct class makes EventRegistrar.isCustomFoodChange return true for it.
 */
package itemsadder.block;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomFoodChangeEvent extends FoodLevelChangeEvent {
    public CustomFoodChangeEvent(@NotNull HumanEntity entity, int level) {
        super(entity, level);
    }

    public CustomFoodChangeEvent(@NotNull HumanEntity entity, int level, @Nullable ItemStack item) {
        super(entity, level, item);
    }
}
