/*
 * Gives the using player a configured potion effect and reports whether the server applied it.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectAction extends ItemAction
{
    public final PotionEffectType effect;
    public final int level;
    public final int durationTicks;
    public final boolean ambient;
    public final boolean particles;
    public final boolean icon;

    public PotionEffectAction(PotionEffectType effect, int level, int durationTicks, boolean ambient, boolean particles, boolean icon)
    {
        this.effect = effect;
        this.level = level;
        this.durationTicks = durationTicks;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack itemStack, final Player player)
    {
        // The PotionEffect constructor reads its duration in ticks and its level as amplifier, so
        // the stored durationTicks and level go through unchanged.
        if(player.addPotionEffect(new PotionEffect(effect, durationTicks, level, ambient, particles, icon))) {
            return ItemResult.success();
        }
        else {
            return ItemResult.failure();
        }
    }
}
