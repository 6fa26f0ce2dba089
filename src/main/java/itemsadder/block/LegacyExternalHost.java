/*
 * Keeps the retired auto-external mode selectable but inert. It logs a shutdown notice when built
 * and again on every sendPack. isAllowed refuses every sender, there is no URL, and nothing
 * happens when asked to host or when a player joins.
 */
package itemsadder.block;

import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class LegacyExternalHost extends ResourcePackHost {

    public LegacyExternalHost(Plugin plugin, ResourcePackManager pack) {
        super(plugin, pack);
        printLegacyError();
    }

    @Override
    public String getName() {
        return "auto-external-legacy";
    }

    private void printLegacyError() {
        PluginLogger.error("");
        PluginLogger.error("");
        PluginLogger.error("ERROR: auto-external-host won't work anymore because the hosting platform (PloudOS) is shutting down.");
        PluginLogger.error("Use another hosting method: https://wiki.example/ia-host-pack");
        PluginLogger.error("I do not own PloudOS so I cannot do anything, thanks for the patience.");
        PluginLogger.error("");
        PluginLogger.error("");
    }

    @Override
    public void refreshPack() {
    }

    @Override
    public boolean isAllowed(CommandSender sender) {
        // Always false, so no sender passes this host's permission check.
        return false;
    }

    @Nullable
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void sendPack(Player player) {
        printLegacyError();
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
    }

    /**
     * Empty override, so joining players get none of the base class's join handling.
     */
    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
    }
}
