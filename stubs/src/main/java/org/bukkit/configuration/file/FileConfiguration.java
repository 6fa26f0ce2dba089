// Stand-in for the game server API (org.bukkit.configuration.file): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A configuration that is loaded from and saved to text. */
public abstract class FileConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    protected FileConfiguration() {
        super();
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File parentDir = file.getAbsoluteFile().getParentFile();
        if (parentDir != null) parentDir.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        } catch (java.nio.file.NoSuchFileException e) {
            throw new java.io.FileNotFoundException(file.getPath());
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder builder = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) != -1; ) builder.append(buf, 0, n);
        loadFromString(builder.toString());
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }

    /** Empties the configuration before a load. */
    protected void clear() {
        map.clear();
    }
}
