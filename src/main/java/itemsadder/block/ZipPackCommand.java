/*
 * Builds the resource pack zip for /iazip or a direct zipPack call, then decides who gets it.
 * zipResourcePack first checks that vanilla assets are ready and that no build or reload is
 * running. It then parses the options, raises the shared compressing flag and passes
 * CompressionUtils.reloadAll a chain of callbacks. generatePack drives a boss bar for a player
 * sender; the host strategy then hosts the pack, and finishZip sends it, prints host guides and
 * can unzip a copy. The compressing flag is lowered when hosting calls back or when starting the
 * build throws.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ZipPackCommand extends BaseCommand {
    /**
     * Volatile because it is shared across threads. It is true from just before the build starts
     * until the hosting callback runs, and any /iazip in that window is refused.
     */
    public static volatile boolean compressing;

    public ZipPackCommand() {
        final PluginCommand pluginCommand = Main.getPluginCommand("iazip");
        pluginCommand.setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, @NotNull final String label, @NotNull final String[] args) {
        if (!this.checkPluginReady(sender, command)) {
            return true;
        }
        zipResourcePack(sender, args);
        return true;
    }

    /**
     * Entry point for callers without arguments, using the default options: send to all players,
     * no uncompressed copy, and recipes reloaded.
     */
    public static void zipPack(final CommandSender sender) {
        zipResourcePack(sender, new String[0]);
    }

    public static void zipResourcePack(final CommandSender sender, @NotNull final String[] args) {

        ItemRegistry plugin = ItemRegistry.getInstance();

        // Nothing starts until the vanilla assets exist; until then the sender is told to wait.
        if (!plugin.settings.isComplete()) {
            sendFeedback(sender, ChatColor.RED + "Vanilla assets are not downloaded yet. Please wait.");
            return;
        }

        if (ZipPackCommand.compressing || CompressionUtils.reloading) {
            sendFeedback(sender, ChatColor.YELLOW + "Already reloading... Please wait before using " + ChatColor.AQUA + "/iazip");
            return;
        }

        // Holders let the lambdas below read the parsed options. The defaults are no extraction,
        // send to all players, and reload recipes.
        MutableValue extractUncompressed = MutableValue.of(false);
        MutableValue applyTo = MutableValue.of(ApplyTarget.ALL);
        MutableValue skipRecipes = MutableValue.of(false);

        // Unknown arguments are ignored, and a later option overrides an earlier one, e.g.
        // '--apply-to none --apply-to self' ends as SELF. The value after --apply-to is also
        // visited as a param but matches no flag.
        for (int index = 0; index < args.length; index++) {
            String param = args[index];
            if (param.equalsIgnoreCase("--uncompressed")) {
                // Asks finishZip to extract the zip into output_uncompressed.
                extractUncompressed.setValue(true);
            } else if (param.equalsIgnoreCase("--apply-to")) {
                // A trailing --apply-to with no value aborts before anything is built or flagged.
                if (index + 1 >= args.length) {
                    sendFeedback(sender, ChatColor.RED + "No argument provided for --apply-to.");
                    return;
                }

                String value = args[index + 1];
                if (value.equalsIgnoreCase("all")) {
                    applyTo.setValue(ApplyTarget.ALL);
                } else if (value.equalsIgnoreCase("none")) {
                    applyTo.setValue(ApplyTarget.NONE);
                } else if (value.equalsIgnoreCase("self")) {
                    applyTo.setValue(ApplyTarget.SELF);
                } else {
                    sendFeedback(sender, ChatColor.RED + "Invalid argument for --apply-to. Use 'all', 'none', or 'self'.");
                    return;
                }
            } else if (param.equalsIgnoreCase("--skip-recipes")) {
                skipRecipes.setValue(true);
                PluginLogger.sendWarning(sender, "Skipping recipes reloading.");
            }
        }

        // Set before the zipping check below; an early return there lowers the flag again.
        ZipPackCommand.compressing = true;

        // The dispatcher's own generating flag covers builds started elsewhere. This path only
        // logs to the console and tells the sender nothing.
        if (plugin.resourcePackManager.packDispatcher.generating) {
            PluginLogger.log(ChatColor.AQUA + "Resourcepack already is compressing... ");
            ZipPackCommand.compressing = false;
            return;
        }

        try {
            // Of the callbacks given to generatePack, the first readies the boss bar for a player
            // sender, the second hosts the pack and closes the bar, and the third receives
            // progress. The last argument is the sender as a Player, or null.
            CompressionUtils.reloadAll((Boolean) skipRecipes.value, () -> plugin.generatePack(() -> {

                if (sender instanceof Player) {
                    ItemRegistry.loadingBossBar.setTitle("Compressing...");
                    ItemRegistry.loadingBossBar.setProgress(0.0D);
                    ItemRegistry.loadingBossBar.addPlayer((Player) sender);
                }
            }, () -> {


                // finishZip and the flag reset run only inside the hosting callback, so
                // compressing stays true until hosting calls back.
                plugin.resourcePackManager.hostStrategy.hostPack(() -> {

                    finishZip(sender, (Boolean) extractUncompressed.value, (ApplyTarget) applyTo.value);
                    ZipPackCommand.compressing = false;
                }, sender);
                // Cooldowns reset so players can fetch the new pack at once; this runs right after
                // hostPack is called, not when it calls back.
                TextureCommand.lastUsed.clear();

                if (sender instanceof Player) {

                    ItemRegistry.loadingBossBar.setTitle("Finished");
                    ItemRegistry.loadingBossBar.setProgress(1.0D);

                    // Removal waits 20 ticks, so the player briefly sees the Finished state before
                    // the bar goes.
                    SchedulerUtils.runSyncLater(() -> {

                        ItemRegistry.loadingBossBar.removePlayer((Player) sender); // Remove bossbar
                    }, 20L); // 1 second
                }
            }, progress -> {

                if (sender instanceof Player) {
                    ItemRegistry.loadingBossBar.setProgress(progress);
                    // Progress is a fraction; e.g. 0.456 shows 'Compressing 45%' because the int
                    // cast truncates.
                    ItemRegistry.loadingBossBar.setTitle("Compressing " + (int) (progress * 100.0) + "%");
                }
            }, (sender instanceof Player) ? (Player) sender : null));
        } catch (Throwable t) {
            // Anything thrown out of reloadAll lands here; lowering the flag keeps later /iazip
            // calls from being refused forever.
            ZipPackCommand.compressing = false;
            PluginLogger.error("Failed to zip resourcepack, uncaught error. Something is probably misconfigured.", t);
            if (sender instanceof Player)
                ItemRegistry.loadingBossBar.removePlayer((Player) sender);
        }

    }

    private static void finishZip(CommandSender sender, Boolean extractUncompressed, ApplyTarget applyTo) {

        ItemRegistry plugin = ItemRegistry.getInstance();

        // The dispatcher's flags are set before the early returns below, so the build counts as
        // done even when nothing is sent.
        plugin.resourcePackManager.packDispatcher.generated = true;
        plugin.resourcePackManager.packDispatcher.generating = false;

        // When isHosted() is true, or a proxy host still awaits a privacy answer, this returns
        // early and also skips the unzip and the boss bar cleanup below.
        if (plugin.resourcePackManager.hostStrategy.isHosted())
            return;
        if (plugin.resourcePackManager.hostStrategy instanceof ProxyPackHost && ((ProxyPackHost) plugin.resourcePackManager.hostStrategy).awaitingPrivacyAnswer)
            return;

        // Only server and proxy hosts push the pack here. SELF needs a player sender, and NONE
        // sends nothing.
        if (plugin.resourcePackManager.hostStrategy instanceof ServerPackHost || plugin.resourcePackManager.hostStrategy instanceof ProxyPackHost) {

            switch (applyTo) {
                case SELF:
                    if (sender instanceof Player) {
                        plugin.resourcePackManager.hostStrategy.sendPack((Player) sender);
                        PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] Sent to " + ChatColor.YELLOW + sender.getName());
                    }
                    break;
                case ALL:
                    int playerCount = plugin.resourcePackManager.hostStrategy.sendPackToAll();
                    PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] Sent to " + ChatColor.YELLOW + playerCount + ChatColor.GREEN + " players");
                    break;
                default:
                    break;
            }

        } else if (plugin.resourcePackManager.hostStrategy instanceof ExternalPackHost) {
            PluginLogger.sendLocalized(sender, "external-pack-host-guide");
            // Operators other than the sender also get the guide, since the sender already
            // received it above.
            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.isOp() && p != sender)
                    .forEach(p -> PluginLogger.sendLocalized(p, "external-pack-host-guide"));
        } else if (plugin.resourcePackManager.hostStrategy instanceof NoPackHost) {
            PluginLogger.sendLocalized(sender, "no-host-pack-guide");
            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.isOp() && p != sender)
                    .forEach(p -> PluginLogger.sendLocalized(p, "no-host-pack-guide"));
        }

        // Extract the zipped pack when --uncompressed was given
        if (extractUncompressed) {
            PluginLogger.sendInfo(sender, ChatColor.AQUA + "[Pack] Uncompressing...");
            ItemRegistry.loadingBossBar.setTitle("Uncompressing...");
            File zippedFile = plugin.resourcePackManager.packDispatcher.getPackFile();
            // A missing pack file skips extraction without any message.
            if (zippedFile != null && zippedFile.exists()) {
                File decompressedFileDir = new File(Main.getInstance().getDataFolder(), "output_uncompressed");
                FileUtils2.unzip(zippedFile, decompressedFileDir);
                PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] Uncompressed successfully.");
            }
        }

        // removeAll clears the bar for every viewer, not just this sender.
        ItemRegistry.loadingBossBar.setTitle("Finished");
        ItemRegistry.loadingBossBar.removeAll();
    }
}
