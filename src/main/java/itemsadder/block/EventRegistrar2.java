package itemsadder.block;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the content listeners of one load so that unloading content can drop them together.
 */
public class EventRegistrar2 {
    private static Plugin plugin;
    private static final List<Listener> listeners = new ArrayList<>();

    /**
     * Throws IllegalStateException when already registered (the caller ignores it).
     */
    public static void register(Plugin owner) {
        if (plugin != null) {
            throw new IllegalStateException("Already registered");
        }
        plugin = owner;
    }

    public static void unregisterAll() {
        for (Listener listener : listeners) {
            EventRegistrar.unregister(listener);
        }
        listeners.clear();
    }
}
