/*
 * Pairs an event class with the executor that handles it; the listener dispatches events to these
 * entries by class.
 */
package itemsadder.block;

import org.bukkit.event.Event;

public class EventHandlerEntry<T extends Event> {

    public final Class<? extends Event> eventType;
    public final EventExecutor<T> executor;

    public EventHandlerEntry(Class<? extends Event> eventType, EventExecutor<T> executor) {
        this.eventType = eventType;
        this.executor = executor;
    }
}
