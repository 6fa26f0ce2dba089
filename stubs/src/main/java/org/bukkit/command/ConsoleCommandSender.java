// Stand-in for the game server API (org.bukkit.command): only what the plug-in calls.
package org.bukkit.command;

/** The server console; the running one is standin.ConsoleSender. */
public interface ConsoleCommandSender extends CommandSender {
}
