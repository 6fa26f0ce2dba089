/*
 * Handles `iaspawntree`, which spawns a custom tree in two steps. The command stores the chosen
 * tree namespace for the player. The player's next right-click on a block spawns that tree on the
 * block above, if the player can build there. The selection is removed after that attempt, whether
 * the tree spawned or not.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.WeakHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;

public class SpawnTreeCommand extends BaseCommand implements ListenerModule {
    /**
     * Maps a player to the chosen namespace. Weak keys let entries for players that are no longer
     * referenced be dropped.
     */
    WeakHashMap playerTreeSelections = new WeakHashMap();

    public SpawnTreeCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iaspawntree").setExecutor(this);
        EventRegistrar.registerIfAbsent(this, Main.getInstance());
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;
        if (!(sender instanceof Player player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        if (args.length == 0) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iaspawntree <namespace>. Example: /iaspawntree example");
            return true;
        }
        // Only namespaces that have a registered populator are stored, so a stored selection
        // always names a known populator at the time it is chosen.
        if (TreePopulator.treePopulators.containsKey(args[0])) {
            playerTreeSelections.put(player, args[0]);
            PluginLogger.sendLocalized(player,"rightclick-a-block");
        } else {
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("tree-not-found").replace("{item}", args[0]));
        }
        return true;
    }

    /**
     * Runs at MONITOR priority and skips cancelled events, so it reacts only to clicks that other
     * handlers left in place.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    void onBlockInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        // Returns when no populator is found for the player's selection, which covers players who
        // chose nothing.
        TreePopulator treePopulator = (TreePopulator) TreePopulator.treePopulators.get(playerTreeSelections.get(event.getPlayer()));
        if (treePopulator == null)
            return;

        // The tree is spawned on the block above the clicked face's block, not on the clicked
        // block itself.
        Block treeBlock = event.getClickedBlock().getRelative(BlockFace.UP);

        // When building is not allowed the handler returns before removing the selection, so the
        // player can try another spot.
        if (!LocationUtils.canBuild(treeBlock, event.getPlayer()))
            return;

        // Non-solid blocks such as plants are cleared first, without physics updates, so the
        // tree can take the spot.
        if (!treeBlock.getType().isSolid())
            treeBlock.setType(Material.AIR, false);

        boolean spawned = treePopulator.spawnTree(treeBlock, false);
        if (spawned)
            PluginLogger.sendLocalized(event.getPlayer(),"spawned-tree");
        else
            PluginLogger.sendLocalized(event.getPlayer(),"spawned-tree-error");

        // Only reached after a spawn attempt, so the selection is used once whether the tree
        // spawned or not.
        playerTreeSelections.remove(event.getPlayer());
    }

}
