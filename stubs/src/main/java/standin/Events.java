// Stand-in for the game server's event bus: listeners kept per event class, called along the event's class hierarchy.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listener registry behind the plug-in manager and HandlerList. A listener registered for a class
 * receives events of that class and of its subclasses; handlers run by priority (LOWEST first,
 * MONITOR last), then in the order they were registered.
 */
public final class Events {
    private static final Map<Class<?>, List<RegisteredListener>> BY_EVENT = new ConcurrentHashMap<>();

    private Events() {
    }

    public static void register(Class<? extends Event> eventClass, RegisteredListener listener) {
        BY_EVENT.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void call(Event event) {
        List<RegisteredListener> handlers = new ArrayList<>();
        for (Class<?> c = event.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<RegisteredListener> list = BY_EVENT.get(c);
            if (list != null) handlers.addAll(list);
        }
        handlers.sort(Comparator.comparingInt((RegisteredListener r) -> r.getPriority().ordinal()).thenComparingLong(RegisteredListener::getSequence));
        for (RegisteredListener handler : handlers) {
            if (!handler.getPlugin().isEnabled()) continue;
            try {
                handler.callEvent(event);
            } catch (Throwable e) {
                Logger.getLogger("").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.getPlugin().getName(), e);
            }
        }
    }

    /** Handlers registered by one plug-in (HandlerList.getRegisteredListeners). */
    public static ArrayList<RegisteredListener> listenersOf(Plugin plugin) {
        ArrayList<RegisteredListener> out = new ArrayList<>();
        for (List<RegisteredListener> list : BY_EVENT.values()) {
            for (RegisteredListener r : list) if (r.getPlugin() == plugin) out.add(r);
        }
        out.sort(Comparator.comparingLong(RegisteredListener::getSequence));
        return out;
    }

    /** Removes every handler of this listener object (HandlerList.unregisterAll). */
    public static void unregisterAll(Listener listener) {
        for (List<RegisteredListener> list : BY_EVENT.values()) list.removeIf(r -> r.getListener() == listener);
    }

    /** Removes every handler of a plug-in, when it is disabled. */
    public static void unregisterAll(Plugin plugin) {
        for (List<RegisteredListener> list : BY_EVENT.values()) list.removeIf(r -> r.getPlugin() == plugin);
    }
}
