/*
 * Spends uses of a custom item and removes one item when its uses run out. A stack of several
 * items shares one use count, so the stack is split and only one item carries the new count while
 * the rest goes back to the player. The generic handler edits non-throwable items in place, and
 * for throwable items writes a clone into the hand slot on a later tick. The consume handler
 * cancels the eat event to keep the item while uses remain.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ConsumeItemAction extends ItemAction {
    /**
     * Uses taken per trigger; when uses left minus this is zero or less, one item is removed
     * instead of lowering the count.
     */
    public final int amount;

    public ConsumeItemAction(int amount) {
            this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        if (usedItem == null || usedItem.getType() == Material.AIR) {
            return ItemResult.failure();
        }
        if (!ItemUtils.isThrowable(usedItem)) {
            Integer usesLeft = CustomItem.getUsesLeft(usedItem);
            if (usesLeft == null) {
                return ItemResult.failure();
            }
            ItemStack reAdd = null;
            // Example: a stack of 5 leaves 1 in the used stack and gives back a clone shrunk to 4.
            if (usedItem.getAmount() > 1) {
                reAdd = usedItem.clone();
                ItemUtils.shrinkByOne(reAdd);
                usedItem.setAmount(1);
            }
            // Example: 3 uses left and amount 3 gives 0, so the single item is removed rather than
            // set to zero uses.
            if (usesLeft - amount <= 0) {
                ItemUtils.shrinkByOne(usedItem);
                if (reAdd != null) {
                    ItemUtils.giveItem(player, reAdd);
                }
            } else {
                CustomItem.consumeUses(usedItem, amount);
                if (reAdd != null) {
                    ItemUtils.giveItem(player, reAdd);
                }
                CustomItem.refreshItem(usedItem);
            }
        } else {
            ItemStack reAdd = null;
            ItemStack hand = null;
            boolean off = false;
            // The stack in the matching hand is cloned, so changes reach the player only through
            // the scheduled writes below.
            if (usedItem.isSimilar(player.getInventory().getItemInMainHand())) {
                hand = player.getInventory().getItemInMainHand();
            } else if (usedItem.isSimilar(player.getInventory().getItemInOffHand())) {
                hand = player.getInventory().getItemInOffHand();
                off = true;
            }
            ItemStack oneItem = hand.clone();
            if (oneItem.getAmount() > 1) {
                reAdd = oneItem.clone();
                ItemUtils.shrinkByOne(reAdd);
                oneItem.setAmount(1);
            }
            Integer usesLeft = CustomItem.getUsesLeft(oneItem);
            if (usesLeft == null) {
                return ItemResult.failure();
            }
            // When uses run out, only the clone is shrunk; nothing is written back or re-added, so
            // the hand slot keeps its stack.
            if (usesLeft - amount <= 0) {
                ItemUtils.shrinkByOne(oneItem);
            } else {
                CustomItem.consumeUses(oneItem, amount);
                if (reAdd != null && reAdd.getAmount() > 0) {
                    final ItemStack finalReAdd = reAdd;
                    // Runs at two ticks, one tick after the hand slot write below.
                    SchedulerUtils.runSyncLater(() -> ItemUtils.giveItem(player, finalReAdd), 2L);
                }
                CustomItem.refreshItem(oneItem);
                final boolean finalOff = off;
                SchedulerUtils.runSyncLater(() -> {
                    if (finalOff) {
                        player.getInventory().setItemInOffHand(oneItem);
                    } else {
                        player.getInventory().setItemInMainHand(oneItem);
                    }
                }, 1L);
            }
        }
        return ItemResult.success();
    }

    @Override
    public ItemResult handle(final PlayerItemConsumeEvent e, final CustomItem customItem, final ItemStack usedItem) {
        if (usedItem == null || usedItem.getType() == Material.AIR) {
            return ItemResult.failure();
        }
        EquipmentSlot hand = null;
        final PlayerInventory inv = e.getPlayer().getInventory();
        // The hand found here is the slot the edited item is written back into at the end.
        if (CustomItem.matchesItem(usedItem, inv.getItemInMainHand())) {
            hand = EquipmentSlot.HAND;
        } else if (CustomItem.matchesItem(usedItem, inv.getItemInOffHand())) {
            hand = EquipmentSlot.OFF_HAND;
        }
        if (hand == null) {
            return ItemResult.failure();
        }
        Integer usesLeft = CustomItem.getUsesLeft(usedItem);
        if (usesLeft == null) {
            return ItemResult.failure();
        }
        // While uses remain, cancelling the consume event stops the normal eating from taking the
        // item; only the use count drops.
        if (usesLeft - amount > 0) {
            CustomItem.consumeUses(usedItem, amount);
            e.setCancelled(true);
        } else {
            // Last use: the count is reset for the next item and one item is removed; the event is
            // cancelled only when shrinkByOne returns a count above zero.
            CustomItem.resetUses(usedItem);
            if (ItemUtils.shrinkByOne(usedItem) > 0) {
                e.setCancelled(true);
            }
        }
        CustomItem.refreshItem(usedItem);
        e.getPlayer().getInventory().setItem(hand, usedItem);
        return ItemResult.success();
    }
}
