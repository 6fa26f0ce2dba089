package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Internal event for the item actions: a player acted on an entity (a kill, for example).
 */
public class PlayerEntityEvent extends Event {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    public final Player player;
    public final Entity entity;

    public PlayerEntityEvent(Player player, Entity entity) {
        this.player = player;
        this.entity = entity;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
