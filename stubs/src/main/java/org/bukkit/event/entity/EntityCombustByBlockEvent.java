// Stand-in for the game server API (org.bukkit.event.entity): only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityCombustByBlockEvent extends EntityCombustEvent {
    private Block combuster;
    private static final HandlerList handlers = new HandlerList();

    public EntityCombustByBlockEvent(Block combuster, Entity combustee, float duration) {
        super(combustee, duration);
        this.combuster = combuster;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
