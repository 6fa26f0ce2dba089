// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    private Vector clickedPosition;
    private static final HandlerList handlers = new HandlerList();

    public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity, Vector clickedPosition, EquipmentSlot hand) {
        super(who, clickedEntity, hand);
        this.clickedPosition = clickedPosition;
    }

    public Vector getClickedPosition() {
        return clickedPosition;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
