// Stand-in for the game server's plug-in manager: plug-in registry, listener registration and event calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.Permission;

import standin.Events;

/**
 * The running plug-in manager. Listeners are kept by standin.Events per event class; registerEvents
 * finds @EventHandler methods of the listener's class and its superclasses, private ones too.
 */
public class SimplePluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    /** Adds a loaded (not yet enabled) plug-in. */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<String> seen = new HashSet<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.isBridge() || method.isSynthetic()) continue;
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                    continue;
                }
                // a method overridden further down was already taken from the subclass
                if (!seen.add(method.getName() + method.getParameterTypes()[0].getName())) continue;
                Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
                method.setAccessible(true);
                EventExecutor executor = (l, event) -> {
                    if (!eventClass.isInstance(event)) return;
                    try {
                        method.invoke(l, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ex ? ex : new RuntimeException(e.getCause());
                    }
                };
                Events.register(eventClass, new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        Events.register(event, new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    @Override
    public void callEvent(Event event) {
        Events.call(event);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            setEnabled(plugin, true);
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " (Is it up to date?)", e);
            disablePlugin(plugin);
            return;
        }
        if (plugin.isEnabled()) callEvent(new PluginEnableEvent(plugin));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            setEnabled(plugin, false);
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName() + " (Is it up to date?)", e);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Events.unregisterAll(plugin);
        callEvent(new PluginDisableEvent(plugin));
    }

    /** Disables every enabled plug-in, last loaded first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    private static void setEnabled(Plugin plugin, boolean enabled) {
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin jp) jp.setEnabled(enabled);
        else if (enabled) plugin.onEnable();
        else plugin.onDisable();
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }
}
