package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

/**
 * The breaking of a furniture entity, handed to the item's break actions; an action may cancel
 * it.
 */
public class BreakAction extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Nullable
    private final Player player;
    private final Entity entity;
    private boolean cancelled;

    public BreakAction(@Nullable Player player, Entity entity) {
        this.player = player;
        this.entity = entity;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
