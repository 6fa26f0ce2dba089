/*
 * Removes a configured potion effect type from the using player; the action fails when the player
 * did not have that effect.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class RemovePotionEffectAction extends ItemAction
{
    public final PotionEffectType effect;

    public RemovePotionEffectAction(PotionEffectType effect)
    {
        this.effect = effect;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack itemStack, final Player player)
    {
        if(player.hasPotionEffect(effect)) {
            player.removePotionEffect(effect);
            return ItemResult.success();
        }
        else {
            return ItemResult.failure();
        }
    }
}
