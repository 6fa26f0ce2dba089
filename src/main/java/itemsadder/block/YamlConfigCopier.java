/*
 * Builds a new YamlConfiguration from a ConfigSection by setting every value at every depth into a
 * fresh configuration, saving it to YAML text, and parsing that text into another one.
 */
package itemsadder.block;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlConfigCopier {

    public static YamlConfiguration copy(ConfigSection config) throws InvalidConfigurationException {
        final YamlConfiguration copy = new YamlConfiguration();

        // Copy all values
        config.getValues(true).forEach(copy::set);

        // save to string
        final String configString = copy.saveToString();

        // load again
        final YamlConfiguration yc = new YamlConfiguration();
        yc.loadFromString(configString);
        return yc;
    }
}
