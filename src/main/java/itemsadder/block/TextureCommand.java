/*
 * Handles /iatexture, which resends the resource pack to the caller, to one named player or to
 * everyone online. Self-requests are rate limited by a per-sender timestamp kept in a shared weak
 * map, and the class also listens for quits so that a leaving player's entry is dropped. The
 * cooldown length is read once from config at construction. The constructor both binds the command
 * executor and registers the quit listener.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

public class TextureCommand extends BaseCommand implements Listener {
    /**
     * Maps each sender to the time in milliseconds of their last self-request. Entries are written
     * only for players, removed here on quit, and cleared entirely by ZipPackCommand after a pack
     * build. Weak keys let an entry vanish once its sender object is no longer referenced.
     */
    public static WeakHashMap lastUsed = new WeakHashMap();
    private final long cooldownMillis;

    public TextureCommand() {
        // Config gives seconds, e.g. 30 becomes 30000 ms; the default of 0 turns the cooldown off.
        this.cooldownMillis = Main.configFile.getInt("resource-pack.command.usage-cooldown-seconds", 0) * 1000L;
        final PluginCommand pluginCommand = Main.getPluginCommand("iatexture");
        pluginCommand.setExecutor(this);
        EventRegistrar.register(this, Main.getInstance());
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, @NotNull final String label, @NotNull final String[] args) {
        if (!this.checkPluginReady(sender, command)) {
            return true;
        }
        if (args.length > 0) {
            // With an argument, a sender lacking the .all permission gets no pack from this
            // method, and the cooldown never applies on this path.
            if (PermissionChecks.checkPermission(sender, "ia.user.iatexture.all")) {
                if (args[0].equals("all")) {
                    PluginLogger.log(ChatColor.AQUA + "[Pack] Applying every player... ");
                    final int playerCount = ItemRegistry.getInstance().resourcePackManager.hostStrategy.sendPackToAll();
                    PluginLogger.log(ChatColor.GREEN + "[Pack] Applied to " + ChatColor.YELLOW + playerCount + ChatColor.GREEN + " players");
                } else {
                    // Any other argument is taken as an online player's name; sending to another
                    // player does not touch the cooldown map.
                    final Player p = Bukkit.getPlayer(args[0]);
                    if (p == null) {
                        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("player-offline"));
                        return true;
                    }
                    this.sendPackTo(p);
                }
            }
        } else {
            // A sender with no stored time, such as on first use, goes straight to sending.
            if (this.cooldownMillis > 0L && TextureCommand.lastUsed.containsKey(sender)) {
                if (System.currentTimeMillis() - (Long) TextureCommand.lastUsed.get(sender) < this.cooldownMillis) {
                    // Remaining time is formatted as total minutes and seconds, independent of the
                    // zone offset; e.g. 90000 ms shows 01:30.
                    final long timeLeftMillis = this.cooldownMillis - (System.currentTimeMillis() - (Long) TextureCommand.lastUsed.get(sender));
                    final String timeLeftFormat = String.format("%02d:%02d", timeLeftMillis / 60000L, timeLeftMillis / 1000L % 60L);
                    PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("please-wait-command-cooldown").replace("{interval}", timeLeftFormat));
                    return true;
                }
            }
            // Only players are timestamped, and only after the pack is sent; other senders get the
            // usage text plus an in-game-only warning.
            if (sender instanceof Player) {
                this.sendPackTo((Player) sender);
                TextureCommand.lastUsed.put(sender, System.currentTimeMillis());
            } else {
                sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iatexture [all|player]. Example: /iatexture all");
                PluginLogger.warnLocalized("command-ingame-only");
            }
        }
        return true;
    }

    private void sendPackTo(final Player p) {
        ItemRegistry.getInstance().resourcePackManager.hostStrategy.sendPack(p);
    }

    @EventHandler
    private void onPlayerQuit(final PlayerQuitEvent e) {
        TextureCommand.lastUsed.remove(e.getPlayer());
    }
}
