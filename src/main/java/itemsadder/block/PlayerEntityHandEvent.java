package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Internal event for the item actions: a player was damaged by an entity while holding or wearing
 * the item. mainHand is true for an item of the equipment slots, false for a held item.
 */
public class PlayerEntityHandEvent extends PlayerEntityEvent {
    public final boolean mainHand;
    public final EquipmentSlot slot;

    public PlayerEntityHandEvent(Player player, Entity damager, boolean mainHand, EquipmentSlot slot) {
        super(player, damager);
        this.mainHand = mainHand;
        this.slot = slot;
    }

    public static PlayerEntityHandEvent create(Player player, Entity damager, boolean mainHand, EquipmentSlot slot) {
        return new PlayerEntityHandEvent(player, damager, mainHand, slot);
    }
}
