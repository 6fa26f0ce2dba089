/*
 * Handles a host with no URL. Every join leads to sendPack, which logs that the pack could not be
 * applied. Hosting only sends the welcome message and runs the callback.
 */
package itemsadder.block;

import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class UnknownHost extends ResourcePackHost {
    public UnknownHost(Plugin plugin, ResourcePackManager resourcePack) {
        super(plugin, resourcePack);
    }

    @Override
    public String getName() {
        return "unknown";
    }

    @Nullable
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void sendPack(Player player) {
        // For an operator, hostPack is scheduled after a delay of 60 and sends them the welcome
        // message; the failure is logged for every player.
        if (player.isOp()) SchedulerUtils.runSyncLater(() -> hostPack(null, player), 60L);
        PluginLogger.log(ChatColor.YELLOW + "[Pack] " + ChatColor.RED + "Failed to apply resourcepack to player {player}.".replace("{player}", player.getName()));
        PluginLogger.log(ChatColor.RED + "You have to setup the resourcepack hosting before using the plugin: https://wiki.example/ia-host-pack");
    }

    @Override
    public void refreshPack() {
    }

    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Runs for every joining player, operators included, so each join repeats the failure log.
        sendPack(event.getPlayer());
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
        sendWelcome(sender);
        if (then != null) then.run();
    }
}
