/*
 * Holds a sender's command that awaits confirmation. remember stores it per sender in a
 * caller-supplied WeakHashMap and sends the confirm prompt; a later call checks matches and
 * isWithinTimeout against it.
 */
package itemsadder.block;

import java.util.WeakHashMap;

import org.bukkit.command.CommandSender;

public class PendingCommand {
    CommandSender sender;
    String commandLine;
    long createdAt;

    public PendingCommand(CommandSender sender, String command, String[] args) {
        this.sender = sender;
        // Arguments are joined with single spaces, so matches compares the exact text typed,
        // including case.
        this.commandLine = command + " " + String.join(" ", args);
        createdAt = System.currentTimeMillis();
    }

    public static void remember(WeakHashMap commandsMemory, CommandSender sender, String command, String[] args, String pendingMessage) {
        // A new pending command replaces any earlier one from the same sender.
        commandsMemory.put(sender, new PendingCommand(sender, command, args));
        PluginLogger.sendLocalizedWith(sender, "confirm-command", l -> {return l.replace("{command}", command);});
        if(pendingMessage != null) PluginLogger.sendPrefixed(sender, pendingMessage);
    }

    public boolean isWithinTimeout(String command, String[] args) {
        // The confirmation window is 5000 ms from construction; the arguments passed in are not
        // used.
        return System.currentTimeMillis()-createdAt < 5_000;
    }

    public boolean matches(String command, String[] args) {
        return (command + " " + String.join(" ", args)).equals(commandLine);
    }
}
