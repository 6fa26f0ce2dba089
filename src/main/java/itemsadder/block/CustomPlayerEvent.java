package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Internal event for the item actions that have only a player, such as wearing an item.
 */
public class CustomPlayerEvent extends Event {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    public final Player player;

    public CustomPlayerEvent(Player player) {
        this.player = player;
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
