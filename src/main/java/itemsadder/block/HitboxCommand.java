/*
 * Toggles a furniture-hitbox metadata flag on an in-game player, stored under the plugin instance,
 * and sends a localized enabled or disabled message.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.jetbrains.annotations.NotNull;

public class HitboxCommand
extends BaseCommand {
    public HitboxCommand() {
        Main.getPluginCommand("iahitbox").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        if (!(commandSender instanceof Player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        Player player = (Player)commandSender;
        // Only whether the flag is present is tested, so a second run removes it and a third sets
        // it again; the stored value true is never read here.
        if (player.hasMetadata("DrawFurnitureHitbox")) {
            player.removeMetadata("DrawFurnitureHitbox", Main.getInstance());
            PluginLogger.sendLocalized(player, "disabled-furniture-hitboxes");
        } else {
            player.setMetadata("DrawFurnitureHitbox", new FixedMetadataValue(Main.getInstance(), true));
            PluginLogger.sendLocalized(player, "enabled-furniture-hitboxes");
        }
        return true;
    }
}
