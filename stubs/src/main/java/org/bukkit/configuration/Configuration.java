// Stand-in for the game server API (org.bukkit.configuration): only what the plug-in calls.
package org.bukkit.configuration;

/** The root section of a configuration, with its defaults and options. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
