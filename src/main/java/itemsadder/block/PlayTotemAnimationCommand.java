/*
 * Handles the `iaplaytotemanimation` command. It plays the totem animation for a named online
 * player using a custom item looked up by id, and an optional third argument `silent` suppresses
 * all replies. The player's hand items are captured first. Inside a sound callback the off hand is
 * swapped to the custom item, the animation plays, and both hands are put back.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class PlayTotemAnimationCommand extends BaseCommand implements ListenerModule {
    /**
     * Sets itself as the command executor and registers itself as a listener only if it is not
     * already registered.
     */
    public PlayTotemAnimationCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iaplaytotemanimation").setExecutor(this);
        EventRegistrar.registerIfAbsent(this, Main.getInstance());
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;
        if (args.length < 2) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iaplaytotemanimation <totem> <player> [silent]. Example: /iaplaytotemanimation totem Steve");
            return true;
        }
        // Silent mode needs exactly three arguments; a fourth argument turns it off again.
        boolean noFeedback = (args.length == 3 && args[2].equalsIgnoreCase("silent"));
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            if (!noFeedback) PluginLogger.sendLocalized(sender, "player-offline");
            return true;
        }

        // Both hands are read before the item lookup, and the callback restores these captured
        // stacks rather than the contents at callback time.
        final ItemStack oldMainHand = player.getInventory().getItemInMainHand();
        final ItemStack oldOffHand = player.getInventory().getItemInOffHand();
        final CustomItem itemToPlay = ItemRegistry.getInstance().getItemById(args[0]);
        if (itemToPlay == null) {
            if (!noFeedback) PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("item-not-found").replace("{item}", args[0]));
            return true;
        }

        // A main-hand totem is swapped for air while the animation plays and is then put back. The
        // off hand always gets the custom item and is then restored to `oldOffHand`.
        SoundUtils.playSoundOnce(Sound.ITEM_TOTEM_USE, player, SoundCategory.PLAYERS,20L,  () -> {
            if (oldMainHand.getType() == Material.TOTEM_OF_UNDYING) {
                PlayerUtils2.syncHeldItem(player, ItemUtils.airStack);
            }
            PlayerUtils2.setOffHandItem(player, itemToPlay);
            PlayerUtils2.playTotemAnimation(player);
            PlayerUtils2.setOffHandItem(player, oldOffHand);
            if (oldMainHand.getType() == Material.TOTEM_OF_UNDYING) {
                PlayerUtils2.syncHeldItem(player, oldMainHand);
            }
        });

        // Reports the item's namespaced id, not the id typed by the sender.
        if (!noFeedback) PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("played-totem-animation"
            ).replace("{totem}", itemToPlay.getNamespacedID()
            ).replace("{player}", player.getName()));

        return true;
    }

}
