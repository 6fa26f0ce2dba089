/*
 * Puts the configured item in the player's off hand for a moment to play the totem sound and
 * animation, then puts the player's previous off-hand item back.
 */
package itemsadder.block;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class OffhandSwapAction extends ItemAction
{
    public final CustomItem offhandItem;

    public OffhandSwapAction(CustomItem offhandItem)
    {
        this.offhandItem = offhandItem;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack sourceItem, final Player player)
    {
        // A clone is kept, so the restore below uses a copy that later changes to the live slot
        // cannot alter.
        ItemStack originalOffhand = player.getInventory().getItemInOffHand().clone();

        player.getInventory().setItemInOffHand(offhandItem);
        SoundUtils.playSoundOnce(Sound.ITEM_TOTEM_USE, player, SoundCategory.PLAYERS, 20, () -> {
            PlayerUtils2.playTotemAnimation(player);
        });

        player.getInventory().setItemInOffHand(originalOffhand);
        return ItemResult.success();
    }
}
