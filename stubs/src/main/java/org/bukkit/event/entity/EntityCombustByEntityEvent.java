// Stand-in for the game server API (org.bukkit.event.entity): only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityCombustByEntityEvent extends EntityCombustEvent {
    private Entity combuster;
    private static final HandlerList handlers = new HandlerList();

    public EntityCombustByEntityEvent(Entity combuster, Entity combustee, float duration) {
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
