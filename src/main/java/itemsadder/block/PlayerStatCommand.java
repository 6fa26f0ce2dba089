/*
 * Handles `iaplayerstat`, which reads, writes, increments or decrements a named stat on an online
 * player. Reading needs exactly three arguments; the other actions need at least four, and a last
 * argument of `silent` hides their replies. Stats flagged by `hasCommandTrigger` are protected:
 * only the player who owns them may change them, and that player gets a notice when they do.
 * Values are floats. An increment or decrement adds to the current value, which counts as zero
 * when not set.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerStatCommand extends BaseCommand {
    public PlayerStatCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iaplayerstat").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;

        // A three-argument call that is not `read` falls through to the usage message at the end.
        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("read")) {
                if (!PermissionChecks.checkPermissionQuiet(sender, "ia.admin.iaplayerstat.read")) return true;
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    PluginLogger.sendLocalized(sender, "player-offline");
                    return true;
                }
                // `handle` gates the read, and `getValue` returns `0f` when the stat has no value
                // yet.
                if (ItemRegistry.getInstance().packServer.handle(player, args[2])) {
                    String retValue = "" + ItemRegistry.getInstance().packServer.getValue(player, args[2], 0f);
                    sender.sendMessage(Main.langFile.getMessage("player-stat-value-read").replace("{value}", retValue));
                } else {
                    sender.sendMessage(Main.langFile.getMessage("player-stat-value-read").replace("{value}", String.valueOf(ChatColor.WHITE) + "stat " + ChatColor.AQUA + args[2] + ChatColor.WHITE + " not found"));
                }
                return true;
            }
        } else if (args.length >= 4) {
            if (args[0].equalsIgnoreCase("write")) {
                if (!PermissionChecks.checkPermissionQuiet(sender, "ia.admin.iaplayerstat.write")) return true;
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    PluginLogger.sendLocalized(sender, "player-offline");
                    return true;
                }
                // The silent check is case sensitive and looks only at the last argument. In
                // `write Steve mana silent`, `silent` is also the value, so parsing fails and the
                // usage message is hidden.
                boolean silent = args[args.length - 1].equals("silent");
                if (ItemRegistry.getInstance().packServer.handle(player, args[2])) {
                    // A protected stat is written only when the sender is that same player; anyone
                    // else is refused before the value is parsed.
                    if (ItemRegistry.getInstance().entityManager.hasCommandTrigger(args[2], player)) {
                        // Protected stats can only be written by the player they belong to
                        if (player != sender) {
                            if (!silent)
                                sender.sendMessage(Main.langFile.getMessage("player-stat-value-write-bypass"));
                            return true;
                        } else {
                            if (!silent) {
                                sender.sendMessage(Main.langFile.getMessage("player-stat-value-write-bypass-self"));
                            }
                        }
                    }
                    float value;
                    try {
                        // `Float.valueOf` accepts forms like `2.5` or `-3`. Any other text ends
                        // the call with the usage message and leaves the stat unchanged.
                        value = Float.valueOf(args[3]);
                    } catch (NumberFormatException e) {
                        if (!silent)
                            sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iaplayerstat <read|write|increment|decrement> <player> <attribute> [value]");
                        return true;
                    }
                    ItemRegistry.getInstance().entityManager.setStatValue(player, args[2], value);
                    if (!silent)
                        sender.sendMessage(Main.langFile.getMessage("player-stat-value-write"));
                } else {
                    if (!silent)
                        sender.sendMessage(Main.langFile.getMessage("player-stat-value-read").replace("{value}", String.valueOf(ChatColor.WHITE) + "stat " + ChatColor.AQUA + args[2] + ChatColor.WHITE + " not found"));
                }
            } else if (args[0].equalsIgnoreCase("increment") || args[0].equalsIgnoreCase("decrement")) {
                if (!PermissionChecks.checkPermissionQuiet(sender, "ia.admin.iaplayerstat.write")) return true;
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    PluginLogger.sendLocalized(sender, "player-offline");
                    return true;
                }
                // The same case-sensitive last-argument rule as in the write branch applies here.
                boolean silent = args[args.length - 1].equals("silent");
                if (ItemRegistry.getInstance().packServer.handle(player, args[2])) {
                    if (ItemRegistry.getInstance().entityManager.hasCommandTrigger(args[2], player)) {
                        // Protected stats can only be written by the player they belong to
                        if (player != sender) {
                            if (!silent)
                                sender.sendMessage(Main.langFile.getMessage("player-stat-value-write-bypass"));
                            return true;
                        } else {
                            if (!silent) {
                                sender.sendMessage(Main.langFile.getMessage("player-stat-value-write-bypass-self"));
                            }
                        }
                    }
                    // A missing or unparsable amount becomes 1. For example, `increment Steve mana
                    // silent` adds 1 silently.
                    float amount = parseFloatArg(args, 3);
                    if (args[0].equalsIgnoreCase("decrement"))
                        amount = -amount;
                    // The new value is the current value (0 if unset) plus the signed amount. For
                    // example, a current value of 10 with `decrement Steve mana 3` gives 7.
                    ItemRegistry.getInstance().entityManager.setStatValue(player, args[2], ItemRegistry.getInstance().packServer.getValue(player, args[2], 0f) + amount);
                    if (!silent)
                        sender.sendMessage(Main.langFile.getMessage("player-stat-value-write"));
                } else {
                    // This branch uses the `not-found` message key, while the write branch reuses
                    // the read message for the same case.
                    if (!silent)
                        sender.sendMessage(Main.langFile.getMessage("player-stat-value-not-found").replace("{value}", args[2]));
                }
            }
            return true;
        }

        sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iaplayerstat <read|write|increment|decrement> <player> <attribute> [value]");
        return true;
    }

    /**
     * Any exception, including a bad index or an unparsable string, returns `1f`, so callers never
     * have to handle a parse failure.
     */
    private static float parseFloatArg(String[] args, int index) {
        try {
            return Float.valueOf(args[index]);
        } catch (Exception ignored) {
        }
        return 1f;
    }
}
