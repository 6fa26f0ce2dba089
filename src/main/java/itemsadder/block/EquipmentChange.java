/*
 * Fires a custom item's equip and unequip actions for one slot change. The constructor picks the
 * pair of action kinds from the slot and keeps the old and new items. run fires the old item's
 * removal actions before the new item's wear actions. Either side may be null, and then that half
 * does nothing.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

class EquipmentChange {
    public final Player player;
    public final EquipState wearAction;
    public final EquipState removeAction;
    @Nullable
    public final CustomItem oldItem;
    @Nullable
    public final ItemStack oldStack;
    @Nullable
    public final CustomItem newItem;
    @Nullable
    public final ItemStack newStack;

    /**
     * Armor slots map to WEAR/UNWEAR, the off hand to HELD_OFFHAND/UNHELD_OFFHAND, and every other
     * slot to HELD/UNHELD. The stacks come from each custom item's own getItemStack, not from the
     * player's inventory.
     */
    public EquipmentChange(EquipmentSlot slot, Player player, @Nullable CustomItem prevCustomItem, @Nullable CustomItem newCustomItem) {
        if (ItemUtils.isArmorSlot(slot)) {
            this.wearAction = EquipState.WEAR;
            this.removeAction = EquipState.UNWEAR;
        } else {
            switch (slot) {
                case OFF_HAND:
                    this.wearAction = EquipState.HELD_OFFHAND;
                    this.removeAction = EquipState.UNHELD_OFFHAND;
                    break;
                default:
                    this.wearAction = EquipState.HELD;
                    this.removeAction = EquipState.UNHELD;
            }
        }

        this.player = player;
        this.oldItem = prevCustomItem;
        this.oldStack = prevCustomItem != null ? prevCustomItem.getItemStack() : null;
        this.newItem = newCustomItem;
        this.newStack = newCustomItem != null ? newCustomItem.getItemStack() : null;
    }

    public void run() {
        this.unequipOld();
        this.equipNew();
    }

    /**
     * Each triggered action receives a new CustomPlayerEvent for the player.
     */
    void unequipOld() {
        if (this.oldItem != null) {
            this.oldItem.triggerActions(this.player, this.removeAction, (action) ->
                action.handle(new CustomPlayerEvent(this.player), this.oldItem, this.oldStack));
        }

    }

    void equipNew() {
        if (this.newItem != null) {
            this.newItem.triggerActions(this.player, this.wearAction, (action) ->
                action.handle(new CustomPlayerEvent(this.player), this.newItem, this.newStack));
        }

    }
}
