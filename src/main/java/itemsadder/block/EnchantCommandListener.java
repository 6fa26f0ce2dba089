/*
 * Watches player commands that invoke enchant, including namespaced forms. After a short delay it
 * checks the item then held in the main hand against that custom item's enchant rules. When a
 * blocked enchantment is present, the player gets an error message; this code does not change the
 * item itself.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class EnchantCommandListener implements Listener {
    public void register(Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }

    // Matches "/enchant" and namespaced variants such as "/minecraft:enchant"
    private static final Pattern ENCHANT_COMMAND = Pattern.compile("/(?:[^:]+:enchant|enchant)(.*)");
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String command = event.getMessage();
        if (!ENCHANT_COMMAND.matcher(command).matches()) return;

        Player player = event.getPlayer();

        // Checked a few ticks later, after the command has been applied to the held item
        SchedulerUtils.runSyncLater(() -> {
            ItemStack item = player.getInventory().getItemInMainHand();

            // Items that are not custom items end the check here.
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
            if (customItem == null) return;

            boolean isBlocked = false;

            // Blocking all enchants takes precedence: any enchant at all counts. Otherwise only
            // the listed enchantments count, and a null list blocks none.
            if (customItem.isBlockAllEnchants()) {
                if (ItemUtils.hasAnyEnchant(item)) {
                    isBlocked = true;
                }
            } else if (customItem.getBlockedEnchants() != null) {
                for (Enchantment enchantment : customItem.getBlockedEnchants()) {
                    if (ItemUtils.hasEnchant(item, enchantment)) {
                        isBlocked = true;
                    }
                }
            }

            if (isBlocked) {
                // The delay below is 5 ticks, which is a quarter second at 20 ticks per second.
                PluginLogger.sendError(player, ChatColor.RED + "You can't add this enchantment to this custom item.");
            }
        }, 5L);
    }
}
