/*
 * Bukkit EventExecutor that ignores its listener argument and passes the event to an
 * EventCallback, but only when the event is an instance of the type given at construction; other
 * events are dropped silently.
 */
package itemsadder.block;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.jetbrains.annotations.NotNull;

public class ListenerExecutor implements EventExecutor {

    private final Class eventType;
    private final EventCallback callback;

    public ListenerExecutor(Class eventType, EventCallback callback) {
        this.eventType = eventType;
        this.callback = callback;
    }

    @Override
    public void execute(@NotNull Listener listener, @NotNull Event event) {
        if (eventType.isInstance(event)) {
            callback.call((Event) eventType.cast(event));
        }
    }
}
