package itemsadder.block;

import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

/**
 * The --slot option of /iaitem: one equipment slot, or ALL for the whole inventory.
 */
public enum SlotTarget {
    ALL(null),
    MAIN_HAND(EquipmentSlot.HAND),
    OFF_HAND(EquipmentSlot.OFF_HAND),
    HEAD(EquipmentSlot.HEAD),
    CHEST(EquipmentSlot.CHEST),
    LEGS(EquipmentSlot.LEGS),
    FEET(EquipmentSlot.FEET);

    @Nullable private final EquipmentSlot slot;

    SlotTarget(@Nullable EquipmentSlot slot) {
        this.slot = slot;
    }

    public boolean isSingle() {
        return this.slot != null;
    }

    @Nullable
    public EquipmentSlot toEquipmentSlot() {
        return this.slot;
    }
}
