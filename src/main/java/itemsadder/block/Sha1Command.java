/*
 * Handles `iasha1`, which reports a SHA-1 hash of the resource pack. With `online` it downloads
 * the pack from the host URL and hashes the stream off the main thread. With any other argument it
 * uses the dispatcher's stored hash. A per-instance flag allows one run at a time.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.codec.digest.DigestUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Sha1Command extends BaseCommand {
    public Sha1Command() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iasha1").setExecutor(this);
    }

    /**
     * Set before the async task starts and cleared on both success and failure, so later calls are
     * refused until the task ends.
     */
    private boolean sha1Running;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;

        if (args.length == 0) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("wrong-command-usage"));
            return true;
        }

        if (sha1Running) {
            PluginLogger.sendLocalized(sender, "sha1-wait-previous-execution");
            return true;
        }

        PluginLogger.sendLocalized(sender, "sha1-loading");

        sha1Running = true;
        SchedulerUtils.runAsync(() -> {
            try {
                String sha1;
                // Only the exact lowercase `online` triggers a download; the stream is closed by
                // try-with-resources after hashing.
                if (args[0].equals("online")) {
                    try (InputStream in = new URL(ItemRegistry.getInstance().resourcePackManager.hostStrategy.getUrl()).openStream()) {
                        sha1 = ResourcePackBuilder2.toHex(DigestUtils.sha1(in));
                    }
                } else
                    sha1 = ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackHash();
                // The hash is sent to the sender only if it is a player, and it is always written
                // to the log.
                if (sender instanceof Player)
                    PluginLogger.sendPrefixed(sender, "SHA1: " + sha1);
                PluginLogger.log("SHA1: " + sha1);
                sha1Running = false;
            } catch (Exception ex) {
                sha1Running = false;
                ex.printStackTrace();
            }
        });

        return true;
    }
}
