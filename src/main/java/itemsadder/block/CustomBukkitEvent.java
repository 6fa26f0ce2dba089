/*
 * Defines an event that carries no data; the instance accessor and the static accessor both return
 * one shared handler list.
 */
package itemsadder.block;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class CustomBukkitEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public CustomBukkitEvent() {

    }
    @NotNull @Override public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
