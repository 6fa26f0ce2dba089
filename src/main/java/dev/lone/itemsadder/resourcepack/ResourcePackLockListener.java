/*
 * Tracks which players are held while a resource pack is applied, keyed by Player. lockPlayer
 * records a PlayerMovementLock and, per settings, freezes movement and shows a long title;
 * unlockPlayer drops the entry, clears the title and releases the lock. While a player is in the
 * map, entity damage they deal or take is cancelled, and death unlocks them.
 */
package dev.lone.itemsadder.resourcepack;

import dev.lone.itemsadder.Main;

import itemsadder.block.ItemRegistry;
import itemsadder.block.EventRegistrar;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.ManagedListener;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ResourcePackLockListener implements ManagedListener {
    /**
     * A key's presence is what isLocked and the damage handler test, even when movement was never
     * frozen.
     */
    final Map<Player, PlayerMovementLock> lockedPlayers = new HashMap<>();

    public void register() {
        EventRegistrar.registerIfAbsent(this, Main.getInstance());
    }

    @Override
    public void unregister() {
        EventRegistrar.unregister(this);
    }

    public void lockPlayer(Player player) {
        PlayerMovementLock lock = new PlayerMovementLock(player);
        // The entry is stored even when the lock-player setting is off, so damage protection still
        // applies.
        lockedPlayers.put(player, lock);
        if (ItemsAdderSettings.lockPlayer)
            lock.lockMovement();

        // The title stays up for 6000 ticks, five minutes at 20 ticks per second, unless
        // unlockPlayer replaces it sooner.
        if (Main.configFile.getBoolean("resource-pack.title.enabled"))
            player.sendTitle(Main.langFile.getMessage("resourcepack-apply-title"), Main.langFile.getMessage("resourcepack-apply-subtitle"), 1, 6000, 20);
    }

    public void unlockPlayer(Player player) {
        PlayerMovementLock lock = lockedPlayers.get(player);
        if (lock == null)
            return;

        lockedPlayers.remove(player);
        // The title is only cleared while the manager still holds a status for the player, since
        // NONE means no entry.
        if (
                ItemRegistry.getInstance().resourcePackManager.getStatus(player) != ResourcePackStatus.NONE
                &&
                Main.configFile.getBoolean("resource-pack.title.enabled")
        ) {
            // A single-space title with zero fade-in, stay and fade-out replaces the long apply
            // title.
            player.sendTitle(" ", "", 0, 0, 0);
        }

        lock.unlockMovement();
    }

    public boolean isLocked(Player player) {
        return lockedPlayers.containsKey(player);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    private void onEntityDamage(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player player) {
            PlayerMovementLock lock = lockedPlayers.get(player);
            if (lock != null)
                e.setCancelled(true);
        }
        if (e.getEntity() instanceof Player player) {
            PlayerMovementLock lock = lockedPlayers.get(player);
            if (lock != null)
                e.setCancelled(true);
        }
    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent e) {
        // Quit drops the entry without calling unlockMovement or clearing the title.
        this.lockedPlayers.remove(e.getPlayer());
    }

    @EventHandler
    private void onPlayerDeath(PlayerDeathEvent e) {
        // Death goes through unlockPlayer, so the title is cleared and frozen movement released as
        // well.
        this.unlockPlayer(e.getEntity());
    }

}
