/*
 * Used when no hosting is chosen. There is no URL, players get a localized notice instead of a
 * pack, and hosting only runs the callback and prints the hosting info.
 */
package itemsadder.block;

import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class NoPackHost extends ResourcePackHost {
    public NoPackHost(Plugin plugin, ResourcePackManager resourcePack) {
        super(plugin, resourcePack);
    }

    @Override
    public String getName() {
        return "no-host";
    }

    @Nullable
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void sendPack(Player player) {
        if (!canApply(player)) return;
        PluginLogger.sendLocalized(player, "no-host-selected");
    }

    @Override
    public void refreshPack() {
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
        // The callback runs before the info is printed, with no check and no hash.
        if (then != null) then.run();
        ResourcePackHost.printInfo(sender);
    }
}
