// Stand-in for the game server API (org.bukkit.plugin): the server's services manager.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the service providers plug-ins register, one per service class. */
public class SimpleServicesManager implements ServicesManager {
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.put(service, provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
