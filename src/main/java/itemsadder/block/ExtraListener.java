package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

/**
 * Items with the hat behaviour are put on the head with a right click, swapping with the helmet.
 */
public class ExtraListener implements ListenerModule {
    final ItemRegistry registry;

    public ExtraListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    @EventHandler
    private void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItemInMainHand();
        CustomItem item = this.registry.getCustomItem(hand);
        if (item == null || !item.behaviours.hasBehaviour(HatBehaviour.HAT_ID)) return;
        ItemStack helmet = inventory.getHelmet();
        inventory.setHelmet(hand);
        inventory.setItemInMainHand(helmet == null ? new ItemStack(Material.AIR) : helmet);
        event.setCancelled(true);
    }
}
