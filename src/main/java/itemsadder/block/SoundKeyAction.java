/*
 * Plays the sound registered under the configured key at the player's location in the MASTER
 * category, and always reports success.
 */
package itemsadder.block;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class SoundKeyAction extends ItemAction
{
    public final String soundKey;

    public SoundKeyAction(String soundKey)
    {
        this.soundKey = soundKey;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        SoundPlayer.playSound(player.getLocation(), soundKey, SoundCategory.MASTER);
        return ItemResult.success();
    }
}
