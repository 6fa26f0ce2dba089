package itemsadder.block;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Holds per-player cooldown state and bossbars; clear() wipes both maps at once, so no bossbar
 * entry outlives the cooldowns it displayed.
 */
public class CooldownTracker {

    /**
     * Contains information about which custom items are currently on cooldown for a player.
     * Outer map associates a player by their UUID to a map of customItems they have cooldown on.
     * Inner map associates the numeric ID of custom item to the {@link ActiveDisplay}
     * instance containing information about their cooldown.
     */
    public final HashMap<UUID, HashMap<Integer, ActiveDisplay>> cooldownsByPlayer = new HashMap<>();

    /**
     * Contains bossbars associated to the player for active cooldowns set by this plugin.
     */
    public final HashMap<Player, BossBar> bossBarsByPlayer = new HashMap<>();

    public void clear() {
        bossBarsByPlayer.clear();
        cooldownsByPlayer.clear();
    }

    /**
     * Returns null when the player has no bar yet; a bar is only created lazily by the BOSSBAR
     * display mode.
     */
    public @Nullable BossBar getBossBar(Player player) {
        return bossBarsByPlayer.get(player);
    }

    public void removeBossBar(Player player) {
        bossBarsByPlayer.remove(player);
    }

    /**
     * Update a cooldown to force display or hide them instead of showing them naturally.
     * @param item Item to update cooldown for.
     * @param player Player owning the cooldown.
     * @param displayed Whether the cooldown should be displayed.
     */
    public void updateCooldown(final @Nullable CustomItem item, final Player player, boolean displayed){

        // A null item, such as a stack that is not a custom item, is silently ignored.
        if (item == null){
            return;
        }

        var playerCooldowns = cooldownsByPlayer.get(player.getUniqueId());

        // Only an existing cooldown is touched; this never creates an entry, so a player with no
        // cooldown for the item is left unchanged.
        if (playerCooldowns != null){
            var activeDisplay = playerCooldowns.get(item.numericId);
            if (activeDisplay != null) {
                activeDisplay.setDisplayed(displayed, player);
            }
        }
    }

    /**
     * The lookup happens now but setDisplayed runs delayTicks later on the main thread, so the
     * captured display is changed even if the entry is removed in the meantime.
     */
    public void updateCooldownDelayed(final @Nullable CustomItem item, final Player player, boolean displayed, int delayTicks){

        if (item == null){
            return;
        }

        var playerCooldowns = cooldownsByPlayer.get(player.getUniqueId());

        if (playerCooldowns != null){
            var activeDisplay = playerCooldowns.get(item.numericId);
            if (activeDisplay == null) return;

            SchedulerUtils.runSyncLater(() -> activeDisplay.setDisplayed(displayed, player), delayTicks);
        }
    }
}
