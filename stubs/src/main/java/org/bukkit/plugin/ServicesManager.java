// Stand-in for the game server API (org.bukkit.plugin): only what the plug-in calls.
package org.bukkit.plugin;

/** Keeps the service providers plug-ins register, one per service class (an interface, as the served Mimic API calls it). */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider registered for the service, or null. */
    <T> T load(Class<T> service);
}
