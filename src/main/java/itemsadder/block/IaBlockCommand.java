/*
 * Tells an in-game admin what the looked-at block is, using the region cache of stored block data.
 * For a plain block it shows the stored crop seed and integer data, or just the material when
 * nothing is stored. For a custom block it shows the namespaced ID, the chunk coordinates and, for
 * fire, the stored age; if the ID no longer resolves to an item, it shows a note instead. A tile
 * entity is flagged at the end.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

import dev.lone.itemsadder.PermissionChecks;

public class IaBlockCommand extends BaseCommand {

    public IaBlockCommand() {
        Main.getPluginCommand("iablock").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!checkPluginReady(sender, command)) return true;

        if (!(sender instanceof Player)) {
            // A console sender gets no reply itself; the warning goes to the server log through
            // warnLocalized.
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        if (!PermissionChecks.checkPermission((Permissible) (Player) sender, "ia.admin.iablock")) {
            return true;
        }
        Player player = (Player) sender;
        Block info = PlayerUtils2.getLookedAtBlockAlt(player);
        // Nothing is sent when no block is found or the block is air.
        if (info != null && info.getType() != Material.AIR) {
            RegionCache region = ItemRegistry.getInstance().getRegionCache(info);
            if (!region.isCustomBlock(info)) {
                // A non-custom block can still have cached data; seed and integer data are then
                // each shown only when present.
                if (region.hasBlock(info)) {
                    String seed = region.getCropSeedType(info);
                    if (seed != null) {
                        player.sendMessage(ChatColor.AQUA + "Crop Seed: " + seed);
                    }
                    // The integer data is shown under the fire age label whatever the block's
                    // material.
                    Integer fireAge = region.getBlockIntData(info);
                    if (fireAge != null) {
                        player.sendMessage(ChatColor.AQUA + "Fire Age: " + fireAge);
                    }
                } else {
                    player.sendMessage(ChatColor.AQUA + String.valueOf(info.getType()));
                }
            } else {
                String name = region.getCustomBlockId(info);
                CustomBlock2 blockData = (CustomBlock2) ItemRegistry.getInstance().getItemById(name);
                // An ID with no registered item is labelled a liquid when hudMap holds it,
                // otherwise as removed from the configs.
                if (blockData == null) {
                    if (ItemRegistry.getInstance().hudMap.containsKey(name)) {
                        player.sendMessage(ChatColor.AQUA + "Type: " + name + ChatColor.DARK_GRAY + " (liquid)");
                    } else {
                        player.sendMessage(ChatColor.AQUA + "Type: " + name + ChatColor.DARK_GRAY + " (removed from IA configs)");
                    }
                } else {
                    player.sendMessage(ChatColor.AQUA + "Type: " + blockData.getNamespacedID());
                    player.sendMessage(ChatColor.AQUA + "Chunk: " + info.getChunk().getX() + ", " + info.getChunk().getZ());
                    // Fire age is shown only for custom blocks whose material is FIRE and that
                    // have stored data.
                    if (info.getType() == Material.FIRE) {
                        if (region.hasBlock(info)) {
                            Integer fireAge = region.getBlockIntData(info);
                            if (fireAge != null) {
                                player.sendMessage(ChatColor.AQUA + "Fire age: " + fireAge);
                            }
                        }
                    }
                }
            }
            // Checked for every non-air looked-at block, custom or not.
            if (info.getState() instanceof TileState) {
                player.sendMessage("(Is a tile entity)");
            }
        }
        return true;
    }
}
