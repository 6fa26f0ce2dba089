package itemsadder.block;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The events a custom item reacts to; toString gives the key written under an item's "events"
 * section (the constant's name in lowercase, e.g. interact_mainhand_right).
 */
public enum EquipState {
    INTERACT_LEFT,
    INTERACT_LEFT_SHIFT,
    INTERACT_RIGHT,
    INTERACT_RIGHT_SHIFT,
    INTERACT_MAINHAND_LEFT,
    INTERACT_MAINHAND_LEFT_SHIFT,
    INTERACT_MAINHAND_RIGHT,
    INTERACT_MAINHAND_RIGHT_SHIFT,
    INTERACT_OFFHAND_LEFT,
    INTERACT_OFFHAND_LEFT_SHIFT,
    INTERACT_OFFHAND_RIGHT,
    INTERACT_OFFHAND_RIGHT_SHIFT,
    INTERACT_ENTITY,
    ATTACK,
    KILL,
    HELD,
    HELD_OFFHAND,
    UNHELD,
    UNHELD_OFFHAND,
    WEAR,
    UNWEAR,
    DROP,
    PICKUP,
    BLOCK_BREAK,
    ITEM_BREAK,
    BUCKET_FILL,
    BUCKET_EMPTY,
    EAT,
    DRINK,
    BOW_SHOT,
    ITEM_THROW,
    ITEM_HIT_GROUND,
    ITEM_HIT_ENTITY,
    FISHING_START,
    FISHING_CAUGHT,
    FISHING_FAILED,
    FISHING_CANCEL,
    FISHING_BITE,
    FISHING_IN_GROUND,
    GUN_SHOT,
    GUN_RELOAD,
    GUN_NO_AMMO,
    BOOK_READ,
    BOOK_WRITE,
    PLACED_BLOCK_INTERACT,
    PLACED_BLOCK_BREAK,
    PLACED_FURNITURE_INTERACT,
    PLACED_FURNITURE_BREAK,
    PLACED_ARMORSTAND_INTERACT,
    PLACED_ARMORSTAND_BREAK,
    PLACED_ITEMFRAME_INTERACT,
    PLACED_ITEMFRAME_BREAK,
    ITEM_FRAME_PUT_ITEM,
    ITEM_FRAME_REMOVE_ITEM,
    ARMOR_STAND_PUT_ITEM,
    ARMOR_STAND_REMOVE_ITEM,
    HOLDING_ITEM_PLAYER_DAMAGED_BY_ENTITY,
    HOLDING_ITEM_OFFHAND_PLAYER_DAMAGED_BY_ENTITY,
    EQUIPPED_ARMOR_ITEM_PLAYER_DAMAGED_BY_ENTITY;

    private final String text = name().toLowerCase(Locale.ROOT);

    @Override
    public String toString() {
        return text;
    }

    /** Runs the item's actions for this state, for the damaged player of the event. */
    public void fire(PlayerEntityHandEvent event, CustomItem item, ItemStack stack) {
        item.runTrigger(event.player, this, action -> action.handle(event, item, stack));
    }

    /** Runs the item's actions for this state, for the player of the event. */
    public void fireForPlayer(Event event, CustomItem item, ItemStack stack, Player player) {
        item.runTrigger(player, this, action -> action.handle(event, item, stack, player));
    }

    /**
     * The slot an equipment state refers to: the armor slot of the item for wear states, the hands
     * for held states, null for all others.
     */
    @Nullable
    public static EquipmentSlot getSlot(CustomItem item, EquipState state) {
        return switch (state) {
            case WEAR, UNWEAR -> ItemUtils.getEquipmentSlot(item.getType());
            case HELD, UNHELD -> EquipmentSlot.HAND;
            case HELD_OFFHAND, UNHELD_OFFHAND -> EquipmentSlot.OFF_HAND;
            default -> null;
        };
    }
}
