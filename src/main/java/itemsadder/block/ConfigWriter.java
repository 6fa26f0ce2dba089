package itemsadder.block;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a YAML file in place: keys are read, moved and removed, and nothing is written until
 * save(). No bundled resource is merged in.
 */
public class ConfigWriter {
    private final File file;
    private final YamlConfiguration config;

    public ConfigWriter(Plugin plugin, boolean pluginFolder, String path, boolean mustExist, @Nullable Character separator) throws FileNotFoundException {
        this.file = pluginFolder ? new File(plugin.getDataFolder(), path) : new File(path);
        if (mustExist && !this.file.exists()) {
            throw new FileNotFoundException(this.file.getPath());
        }
        try {
            this.config = ConfigFile.loadYaml(this.file, separator);
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException("Cannot read " + this.file.getPath(), e);
        }
    }

    public boolean contains(String path) {
        return this.config.contains(path);
    }

    public Object get(String path, Object defaultValue) {
        return this.config.get(path, defaultValue);
    }

    public Object getOrDefault(String path, Object defaultValue) {
        return this.config.get(path, defaultValue);
    }

    public boolean getBoolean(String path) {
        return this.config.getBoolean(path);
    }

    public int getInt(String path) {
        return this.config.getInt(path);
    }

    /**
     * Every value by its full path, sections included.
     */
    public Map getValues() {
        return this.config.getValues(true);
    }

    public void set(String path, Object value) {
        this.config.set(path, value);
    }

    public void remove(String path) {
        this.config.set(path, null);
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException e) {
            PluginLogger.error("Cannot save " + this.file.getPath(), e);
        }
    }
}
