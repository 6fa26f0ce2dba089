/*
 * Handles `iarename`, which renames the item in a player's main hand using all the arguments
 * joined by spaces. The text has text effects applied and is formatted into a component, and
 * italics are turned off so the name is not shown in the default italic style.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RenameCommand extends BaseCommand {

    public RenameCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iarename").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;
        // Console senders are refused with a logged warning.
        if (!(sender instanceof Player player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        ItemStack itemStack = player.getInventory().getItemInMainHand();
        // An empty hand is refused, and the reply reuses the `cannot-repair` message key.
        if (itemStack.getType() == Material.AIR) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("cannot-repair"));
            return true;
        }
        // With no arguments the joined text is empty, so the item gets an empty custom name.
        ItemUtils.setCustomName(itemStack, ComponentFormatter.format(TextEffectReplacer.applyTextEffects(Component.text(String.join(" ", args))))
            .style((Consumer<Style.Builder>) builder -> builder.decoration(TextDecoration.ITALIC, false)));
        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("renamed-successfully"));
        return true;
    }
}
