// Stand-in for the game server API (org.bukkit.configuration.file): only what the plug-in calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationOptions;

/** Options of a YAML configuration: path separator and line width of the saved text. */
public class YamlConfigurationOptions extends ConfigurationOptions {
    private int width = 80;

    @Override
    public YamlConfigurationOptions pathSeparator(char value) {
        super.pathSeparator(value);
        return this;
    }

    public int width() {
        return width;
    }

    public YamlConfigurationOptions width(int value) {
        this.width = value;
        return this;
    }
}
