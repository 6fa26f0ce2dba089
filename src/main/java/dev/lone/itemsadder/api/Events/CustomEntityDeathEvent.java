package dev.lone.itemsadder.api.Events;

import itemsadder.block.ModeledEntity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

/**
 * A custom entity finished its death animation.
 */
public class CustomEntityDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final LivingEntity entity;
    public final ModeledEntity internal;

    public CustomEntityDeathEvent(LivingEntity entity, ModeledEntity internal) {
        this.entity = entity;
        this.internal = internal;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    @Nullable
    public Player getKiller() {
        return entity.getKiller();
    }
}
