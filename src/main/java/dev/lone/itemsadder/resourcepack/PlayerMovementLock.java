/*
 * Freezes one player's movement by spawning a client-side entity at the player's location and
 * sending the player to themselves as its passenger, then releases it by removing that viewer
 * again. The viewer ticket and controller made in lockMovement are kept in fields for
 * unlockMovement, so unlockMovement acts only after lockMovement has set the controller. The
 * player is also added to, and later removed from, the equipment-hiding listener.
 */
package dev.lone.itemsadder.resourcepack;

import itemsadder.block.PluginLogger;
import itemsadder.block.SchedulerUtils;
import itemsadder.block.PlayerViewer;
import itemsadder.block.EquipmentHidingListener;
import itemsadder.block.MessageFacade;
import itemsadder.block.ClientEntity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

class PlayerMovementLock {
    private ClientEntity lockController;
    @Nullable
    private PlayerViewer lockTicket;
    private final Player player;

    public PlayerMovementLock(Player player) {
        this.player = player;
    }

    public void lockMovement() {
        try {
            // A new ticket is made per lock and kept, because unlockMovement must pass this same
            // object to removeViewer.
            lockTicket = new PlayerViewer(player, null);
            lockController = ClientEntity.create(
                    player.getLocation(),
                    EquipmentSlot.HAND,
                    false,
                    true,
                    true
            );
            lockController.addViewer(lockTicket);
            lockController.sendPassengers(List.of(lockTicket), player);
            lockController.sendInitialState(player);

            // The action bar is cleared one tick later, after the passenger and initial-state
            // packets have gone out.
            SchedulerUtils.runSyncLater(() -> MessageFacade.clearActionBar(player), 1L);
            EquipmentHidingListener.getInstance().addPlayer(player);
        } catch (Throwable t) {
            // Any Throwable is logged and swallowed; fields set before the failure keep their
            // values, so unlockMovement may still act on a partly built lock.
            PluginLogger.error("Failed to lock player movements.", t);
        }

    }

    public void unlockMovement() {
        // Guarded on the controller because lockMovement may never have run, as when the
        // lock-player setting is off in ResourcePackLockListener.
        if (lockController != null) {
            lockController.removeViewer(lockTicket);
            EquipmentHidingListener.getInstance().removePlayer(player);
        }
    }
}
