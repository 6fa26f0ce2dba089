/*
 * Cancellable entity event describing a living entity equipping an item. It carries the previous
 * and new items (either may be null), the source entity, the equipment slot, an amount, and a
 * suppressed flag. Listeners may replace the source and change suppressed or cancelled; everything
 * else is fixed at construction.
 */
package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LivingEntityEquipEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final ItemStack previousItem;
    private final ItemStack newItem;
    /**
     * Not final, because setSource lets listeners replace it.
     */
    private Entity source;
    private final EquipmentSlot slot;
    private final float amount;
    /**
     * Set from the constructor and changeable by listeners through setSuppressed.
     */
    private boolean suppressed;
    private boolean cancelled;

    public LivingEntityEquipEvent(@NotNull LivingEntity entity, @Nullable ItemStack previousItem,
                                  @Nullable ItemStack newItem, @NotNull Entity source, @NotNull EquipmentSlot slot, float amount, boolean suppressed) {
        super(entity);
        this.previousItem = previousItem;
        this.newItem = newItem;
        this.source = source;
        this.slot = slot;
        this.amount = amount;
        this.suppressed = suppressed;
    }

    @Override
    public @NotNull LivingEntity getEntity() {
        // The cast always holds, because the constructor accepts only a LivingEntity.
        return (LivingEntity) entity;
    }

    @Nullable
    public ItemStack getPreviousItem() {
        return previousItem;
    }

    @Nullable
    public ItemStack getNewItem() {
        return newItem;
    }

    @NotNull
    public Entity getSource() {
        return source;
    }

    public void setSource(@NotNull Entity source) {
        this.source = source;
    }

    @NotNull
    public EquipmentSlot getHand() {
        return slot;
    }

    public float getAmount() {
        return amount;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * Bukkit finds this static method when registering listeners for the event, so it must return
     * the same list as getHandlers.
     */
    public static @NotNull HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
