/*
 * Routes plugin messages to the server log and to command senders. Log output goes through one
 * PrefixedLogger built from prefixText, while chat output prepends prefixComponent and is sent as
 * an Adventure component on Paper or converted for Spigot otherwise. Errors and warnings are
 * tinted red or yellow only when the message carries no color codes of its own, and throwables are
 * printed as stack traces after the message. Localized variants pull text from Main.langFile, and
 * the dev-log methods emit only when ReflectionUtil.isCorePresent() is true.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PluginLogger {
    /**
     * Prepended to every chat message sent through sendPrefixed, sendLocalized, sendLocalizedWith
     * and logAndNotifyOps.
     */
    public static Component prefixComponent = ComponentConverter.toComponent("[ItemsAdder] ");
    public static String prefixText = "[ItemsAdder] ";
    /**
     * Built once from prefixText at class load; later setPrefix calls neither rebuild it nor
     * change prefixText.
     */
    private static final PrefixedLogger logger = new PrefixedLogger(prefixText);

    public static void setPrefix(Component prefix) {
        prefixComponent = prefix;
        // Only the chat prefix is replaced; the new prefix's plain text is passed to logger.print.
        logger.print(ComponentConverter.toPlainText(prefix));
    }

    public static void logPlain(String message) {
        logger.print(message);
    }

    public static void sendInfo(CommandSender sender, String message) {
        logAndSend(sender, message, (Throwable) null);
    }

    public static void logAndSend(CommandSender sender, String message, @Nullable Throwable throwable) {
        log(message);
        // The message was already logged, so the console is skipped to avoid showing it twice;
        // every other non-null sender also gets it in chat.
        if (!(sender == null || sender == Bukkit.getConsoleSender())) {
            sendPrefixed(sender, message);
        }
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void log(String message) {
        logger.log(Level.INFO, message);
    }

    public static void logAtLevel(String message, Level level) {
        logger.log(level, message);
    }

    public static void error(String msg) {
        // stripColor returns the text unchanged only when it has no color codes, so only uncolored
        // messages get the red tint.
        if (ChatColor.stripColor(msg).equals(msg)) {
            logger.log(Level.SEVERE, "" + ChatColor.RED + msg);
        } else {
            logger.log(Level.SEVERE, msg);
        }
    }

    public static void error(String msg, @Nullable Throwable throwable) {
        if (ChatColor.stripColor(msg).equals(msg)) {
            logger.log(Level.SEVERE, "" + ChatColor.RED + msg);
        } else {
            logger.log(Level.SEVERE, msg);
        }
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void sendError(CommandSender sender, String msg) {
        reportError(sender, msg, null);
    }

    public static void reportError(CommandSender sender, String msg, @Nullable Throwable throwable) {
        // Players see the error only in chat and it is not logged; any other sender, including the
        // console, gets it in the log instead.
        if (sender instanceof Player) {
            sendPrefixed(sender, msg);
        } else if (ChatColor.stripColor(msg).equals(msg)) {
            logger.log(Level.SEVERE, "" + ChatColor.RED + msg);
        } else {
            logger.log(Level.SEVERE, msg);
        }
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void warn(String msg) {
        if (ChatColor.stripColor(msg).equals(msg)) {
            logger.log(Level.WARNING, "" + ChatColor.YELLOW + msg);
        } else {
            logger.log(Level.WARNING, msg);
        }
    }

    public static void sendWarning(CommandSender sender, String msg) {
        warn(msg);
        // The sender receives the yellow message in chat even when it is the console, unlike
        // logAndSend.
        sendPrefixed(sender, "" + net.md_5.bungee.api.ChatColor.YELLOW + msg);
    }

    public static void warn(String msg, @Nullable Throwable t) {
        warn(msg);
        if (t != null) {
            t.printStackTrace();
        }
    }

    public static void sendPlain(CommandSender sender, String message) {
        sender.sendMessage(message);
    }

    public static void sendComponent(CommandSender sender, Component component) {
        // Paper senders accept Adventure components directly; on other servers the component is
        // converted for the Spigot chat API.
        if (ReflectionUtil.isPaperServer()) {
            sender.sendMessage(component);
        } else {
            sender.spigot().sendMessage(ComponentConverter.toBaseComponent(component));
        }
    }

    public static void sendPrefixed(CommandSender sender, String message) {
        sendComponent(sender, prefixComponent.append(Component.text(message)));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void sendLocalized(CommandSender sender, String messagePath) {
        sendComponent(sender, prefixComponent.append(Main.langFile.getComponent(messagePath)));
    }

    @SuppressWarnings("rawtypes")
    public static void sendLocalizedWith(CommandSender sender, String messagePath, ValueTransformer<String> transformer) {
        String messageContent = Main.langFile.getMessage(messagePath);
        // When the path has no message, the sender gets an error and then the raw path itself,
        // formatted, as the message.
        if (messageContent == null) {
            sendError(sender, "Localized message not found for path: " + messagePath);
            sendComponent(sender, prefixComponent.append(ComponentConverter.toComponentFormatted(messagePath)));
            return;
        }
        if (transformer != null) {
            // A null transformer leaves the localized text unchanged; otherwise its result
            // replaces the text before formatting.
            messageContent = transformer.accept(messageContent);
        }
        sendComponent(sender, prefixComponent.append(ComponentConverter.toComponentFormatted(messageContent)));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void warnLocalized(String messagePath) {
        // The localized component is flattened to plain text so the same yellow tint rule as warn
        // can be applied.
        String text = ComponentConverter.toPlainText(Main.langFile.getComponent(messagePath));
        if (ChatColor.stripColor(text).equals(text)) {
            logger.log(Level.WARNING, "" + ChatColor.YELLOW + text);
        } else {
            logger.log(Level.WARNING, text);
        }
    }

    public static void logAndNotifyOps(String msg) {
        log(msg);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only operators online at call time receive the chat copy.
            if (player.isOp()) {
                sendComponent(player, prefixComponent.append(Component.text(msg)));
            }
        }
    }

    public static void logBanner() {
        // Printed only when ItemsAdderSettings.showPluginLogo is set; plugin.yml is loaded once
        // for the version and again for the build timestamp.
        if (ItemsAdderSettings.showPluginLogo) {
            log("" + ChatColor.AQUA + "\n" + ChatColor.AQUA + "                                               " + ChatColor.DARK_GREEN + "    ItemsAdder" + ChatColor.GRAY + " " + Main.loadPluginYaml(Main.getInstance().getFile()).get("version") + "\n" + ChatColor.AQUA + "  ___  ___        __        __   __   ___  __  " + ChatColor.DARK_GREEN + "    ProtocolLib" + ChatColor.GRAY + " " + Bukkit.getPluginManager().getPlugin("ProtocolLib").getDescription().getVersion() + "\n" + ChatColor.AQUA + "|  |  |__   |\\/| /__`  /\\  |  \\ |  \\ |__  |__) " + ChatColor.DARK_GRAY + "    " + Bukkit.getServer().getName() + " " + Bukkit.getServer().getVersion() + "\n" + ChatColor.AQUA + "|  |  |___  |  | .__/ /--\\ |__/ |__/ |___ |  \\ " + ChatColor.DARK_GRAY + "    " + "Build Date: " + Main.loadPluginYaml(Main.getInstance().getFile()).get("build-timestamp") + "\n" + ChatColor.AQUA + "                                               " + ChatColor.DARK_GRAY + "    " + "Java Version: " + System.getProperty("java.version") + "\n" + ChatColor.AQUA + "                                               " + ChatColor.DARK_GRAY + "    " + "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + ChatColor.AQUA + "                                               ");
        }
    }

    /**
     * Dev logs go out only when ReflectionUtil.isCorePresent() is true, and always at warning level,
     * even for errors.
     */
    public static void devLog(String msg) {
        if (ReflectionUtil.isCorePresent()) {
            warn("" + ChatColor.AQUA + "### [DEV MODE LOG] " + ChatColor.RESET + msg);
        }
    }

    public static void devLogThrowable(String msg, Throwable t) {
        if (ReflectionUtil.isCorePresent()) {
            // Goes through warn(msg, t), so the throwable's stack trace follows the warning.
            warn("" + ChatColor.RED + "### [DEV MODE LOG] " + ChatColor.RESET + msg, t);
        }
    }

    public static void devLogError(String msg) {
        if (ReflectionUtil.isCorePresent()) {
            warn("" + ChatColor.RED + "### [DEV MODE LOG] " + ChatColor.RESET + msg);
        }
    }

}
