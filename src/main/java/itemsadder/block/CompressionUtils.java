/*
 * Handles the `iareload` command, which reloads the plugin's configs, registry and scripts. A
 * static volatile flag marks a reload in progress, and further calls are refused while it is set.
 * A call is also refused while assets are incomplete, region data is saving or the resource pack
 * is still being generated. With `--scripts-only` only the scripts are reloaded. A full reload
 * runs through `reloadAll`, and a finish callback clears the flag, hosts the pack and reports
 * back.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompressionUtils extends BaseCommand {

    /**
     * Registers this instance as the executor when it is built, so it must be constructed after
     * the plugin command exists.
     */
    public CompressionUtils() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iareload").setExecutor(this);
    }

    /**
     * Shared across threads and calls; it is set while a reload runs and read by later calls to
     * refuse overlapping reloads.
     */
    public static volatile boolean reloading;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        // The checks run in this order: plugin ready, assets downloaded, not already reloading,
        // then permission. So a sender without permission still sees the earlier status messages.
        if (!checkPluginReady(sender, iaCommand)) return true;
        if (!ItemRegistry.getInstance().settings.isComplete()) {
            sendFeedback(sender, ChatColor.RED + "Vanilla assets are not downloaded yet. Please wait.");
            return true;
        }
        if (reloading) {
            sendFeedback(sender, ChatColor.YELLOW + "Already reloading... Please wait before using " + ChatColor.AQUA + "/" + iaCommand.getName());
            return true;
        }
        if (!PermissionChecks.checkPermissionQuiet(sender, "ia.admin.iareload")) return true;
        // The reload goes ahead when there is no chunk manager or it is not saving; otherwise the
        // sender gets the saving message in the else branch.
        if (ItemRegistry.getInstance().getChunkManager() == null
                || !ItemRegistry.getInstance().getChunkManager().isSaving()) {
            if (ItemRegistry.getInstance().resourcePackManager.packDispatcher.generating) {
                sendFeedback(sender, ChatColor.YELLOW + "Compressing resourcepack.. Please wait before using " + ChatColor.AQUA + "/" + iaCommand.getName());
                return true;
            }

            PluginLogger.log(ChatColor.YELLOW + "Reloading...");
            reloading = true;
            // The finally clears the flag on both paths. The scripts-only path returns inside the
            // try, and a full reload leaves the try and sets the flag again below.
            try {
                // Only the first argument is checked for this switch; `--scripts-only` in any
                // later position is ignored.
                boolean justScripts = args.length > 0 && args[0].equalsIgnoreCase("--scripts-only");
                if (justScripts) {
                    sendFeedback(sender, ChatColor.YELLOW + "Reloading scripts...");
                    ScriptLoader.loadScripts(true);
                    sendFeedback(sender, ChatColor.GREEN + "Reload completed.");
                    return true;
                }
            } finally {
                reloading = false;
            }

            MutableValue skipRecipes = MutableValue.of(false);
            // `--skip-recipes` is matched in any position, including the first. Each occurrence
            // sets the same flag and sends another warning.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("--skip-recipes")) {
                    skipRecipes.setValue(true);
                    PluginLogger.sendWarning(sender, "Skipping recipes reloading.");
                }
            }

            try {
                reloading = true;
                EventRegistrar.callEvent(new CustomBukkitEvent());
                if (sender instanceof Player)
                    ItemRegistry.loadingBossBar.addPlayer(((Player) sender));
                // In the normal case the flag is cleared only by this callback, so it stays set
                // until loading calls back. If the call throws, the catch clears it instead.
                reloadAll((Boolean) skipRecipes.value, () -> {
                    reloading = false;
                    ItemRegistry.getInstance().resourcePackManager.hostStrategy.hostPack(null, sender);
                    TextureCommand.lastUsed.clear();
                    sendFeedback(sender, ChatColor.GREEN + "Reload completed.");
                    ItemRegistry.loadingBossBar.removeAll();
                });
            } catch (Exception ex) {
                reloading = false;
                ex.printStackTrace();
                PluginLogger.error("Failed to reload the plugin. Please check before this message for more information.");
            }

            return true;
        } else {
            sendFeedback(sender, ChatColor.YELLOW + "Saving regions data... Please wait before using " + ChatColor.AQUA + "/" + iaCommand.getName());
            return true;
        }
    }

    /**
     * Configs are reloaded before the registry is reset and loaded, so the registry works from the
     * new settings. `onFinish` may be null when no callback is needed.
     */
    public static void reloadAll(boolean skipRecipes, @Nullable Runnable onFinish) {
        ItemRegistry registry = ItemRegistry.getInstance();
        Main.getInstance().loadConfigs();

        registry.reloadAll();
        registry.load(onFinish, skipRecipes, true);
    }

}
