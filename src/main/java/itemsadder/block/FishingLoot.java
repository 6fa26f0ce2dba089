/*
 * Replaces a caught fishing item with rolled drops: each successful drop overwrites the item's
 * stack, so the last success wins unless firstOnly stops at the first.
 */
package itemsadder.block;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FishingLoot extends DropRules {
    public void applyLoots(Item caughtItem, Player player) {
        for (ItemDrop drop : (List<ItemDrop>) getItemDrops()) {
            if (!drop.rollSuccess())
                continue;

            ItemStack itemStack = drop.generateStack(player.getItemInHand(), true);
            caughtItem.setItemStack(itemStack);

            if (firstOnly)
                break;
        }
    }
}
