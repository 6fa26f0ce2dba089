// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerPickupArrowEvent extends PlayerPickupItemEvent {
    private AbstractArrow arrow;
    private static final HandlerList handlers = new HandlerList();

    public PlayerPickupArrowEvent(Player player, Item item, AbstractArrow arrow) {
        super(player, item, 0);
        this.arrow = arrow;
    }

    public AbstractArrow getArrow() {
        return arrow;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
