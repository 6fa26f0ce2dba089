// Stand-in for the game server API (org.bukkit.persistence): only what the plug-in calls.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
