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
 * The listener registry behind the plug-in manager and HandlerList, one list per handler-list class
 * (see {@link #owner}); handlers run by priority (LOWEST first, MONITOR last), then in the order they
 * were registered. @EventHandler executors skip events that are not of their parameter's class.
 */
public final class Events {
    private static final Map<Class<?>, List<RegisteredListener>> BY_EVENT = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> OWNERS = new ConcurrentHashMap<>();

    private Events() {
    }

    /**
     * The class whose handler list an event class uses: the nearest one, from the class itself
     * upwards, that declares a static getHandlerList(). An event subclass without its own list
     * reaches the listeners of its superclass; one with its own list does not.
     */
    private static Class<?> owner(Class<?> eventClass) {
        return OWNERS.computeIfAbsent(eventClass, c -> {
            for (Class<?> k = c; k != null && Event.class.isAssignableFrom(k); k = k.getSuperclass()) {
                try {
                    k.getDeclaredMethod("getHandlerList");
                    return k;
                } catch (NoSuchMethodException ignored) {
                }
            }
            return c;
        });
    }

    public static void register(Class<? extends Event> eventClass, RegisteredListener listener) {
        BY_EVENT.computeIfAbsent(owner(eventClass), k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void call(Event event) {
        List<RegisteredListener> list = BY_EVENT.get(owner(event.getClass()));
        if (list == null) return;
        List<RegisteredListener> handlers = new ArrayList<>(list);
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
