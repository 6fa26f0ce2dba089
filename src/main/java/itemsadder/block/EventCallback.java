/*
 * Callback that EventRegistrar.listen wraps in a ListenerExecutor, which calls it with each
 * matching event.
 */
package itemsadder.block;

import org.bukkit.event.Event;

@FunctionalInterface
public interface EventCallback {
    void call(Event event);
}
