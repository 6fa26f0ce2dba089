// Stand-in for the game server API (org.bukkit.configuration): only what the plug-in calls.
package org.bukkit.configuration;

/** Options of a configuration: the path separator (default '.'). */
public class ConfigurationOptions {
    private char pathSeparator = '.';

    public char pathSeparator() {
        return pathSeparator;
    }

    public ConfigurationOptions pathSeparator(char value) {
        this.pathSeparator = value;
        return this;
    }
}
