package itemsadder.block;

import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Shows a particle at the player's eyes.
 */
public class PlayParticleAction extends ItemAction {
    public final Particle particle;

    public PlayParticleAction(Particle particle) {
        this.particle = particle;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        player.getWorld().spawnParticle(this.particle, player.getEyeLocation(), 10);
        return ItemResult.success();
    }
}
