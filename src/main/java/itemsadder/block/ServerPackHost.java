/*
 * Serves the pack from a web server the plugin runs itself. The server is started in the
 * constructor on the self-host pack-port from config.yml and serves the output folder. Players are
 * sent the selfHostUrl setting. hostPack takes the hash from the local pack, so no remote check is
 * made.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ServerPackHost extends ResourcePackHost {
    private SelfHostServer webServer;

    public ServerPackHost(Plugin plugin, ResourcePackManager resourcePack) {
        super(plugin, resourcePack);
        int port = Main.configFile.getInt("resource-pack.hosting.self-host.pack-port");
        // Logged before start is called; the callback logs the stop only when it reports true.
        PluginLogger.log(ChatColor.AQUA + "[Host] Started self-host webserver on port: " + port);
        webServer = new SelfHostServer(plugin, ItemRegistry.getOutputFolder(), port);
        webServer.start(result -> {
            if (result) {
                PluginLogger.log(ChatColor.AQUA + "[Host] Stopped self-host webserver on port: " + port);
            }
        });
    }

    @Override
    public String getName() {
        return "self-host";
    }

    @Override
    public void refreshPack() {
        // Stops the server and drops the reference, so a second call does nothing.
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
    }

    @Nullable
    @Override
    public String getUrl() {
        return ItemsAdderSettings.selfHostUrl;
    }

    @Override
    public void sendPack(Player player) {
        if (!canApply(player)) return;
        sendPopup(player);
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
        hostingCache = null;
        if (handleHostingCheck(true, sender)) {
            return;
        }

        if (!ItemRegistry.getInstance().resourcePackManager.packDispatcher.packExists()) {
            sendInstallReminder(sender);
            return;
        }

        hash = resourcePack.packDispatcher.getPackHash();
        saveHash(hash);
        // invalidUrl is never set in this class, so only a value from elsewhere can block the
        // update here.
        if (!invalidUrl) {
            sendPackUpdate();
            printInfo(sender);
        }
        if (then != null) then.run();
    }
}
