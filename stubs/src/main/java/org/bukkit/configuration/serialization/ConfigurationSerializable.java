// Stand-in for the game server API (org.bukkit.configuration.serialization): only what the plug-in calls.
package org.bukkit.configuration.serialization;

/** An object that can be kept in a configuration. */
public interface ConfigurationSerializable {
}
