// Stand-in for the game server API (org.bukkit.command): only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

/** Offers completions for a command's last argument. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
