/*
 * Toggles HUD elements on or off for the in-game sender by namespaced id, then asks the entity
 * manager to refresh that player's stats.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class HudCommand extends BaseCommand
{
    public HudCommand()
    {
        Main.getPluginCommand("iahud").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args)
    {
        if (!checkPluginReady(commandSender, command))
            return true;

        if (!(commandSender instanceof Player))
        {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }

        Player player = (Player) commandSender;

        if (args.length == 0)
        {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iahud <hud>. Example: /iahud magiccraft:mana_bar");
            return true;
        }

        // The per-player entry in playerStats is cast to HudHolder so its list of HUD elements can
        // be walked.
        HudHolder hudHolder = (HudHolder) ItemRegistry.getInstance().entityManager.playerStats.get(player);
        // Every element with a matching id is flipped, not only the first. An unknown id changes
        // nothing but still triggers the refresh below.
        for (HudElement hud : hudHolder.stats)
        {
            if (hud.getNamespacedID().equals(args[0]))
            {
                hud.setVisible(!hud.isVisible());
            }
        }

        // The refresh runs after the toggles, so it sees the new visibility.
        ItemRegistry.getInstance().entityManager.updateStats(player);

        return true;
    }
}
