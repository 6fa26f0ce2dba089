// Stand-in for the game server API (org.bukkit.plugin.java): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.PluginLoader;

/**
 * Base class of a plug-in's main class. The stand-in loader (standin.PluginLoader) hands the
 * description, jar, data folder and class loader to the constructor.
 */
public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    private final PluginDescriptionFile pluginDescription;
    private final File pluginFile;
    private final File pluginDataFolder;
    private final ClassLoader pluginClassLoader;
    private final Logger pluginLogger;
    private FileConfiguration newConfig;
    private boolean pluginEnabled;

    public JavaPlugin() {
        PluginLoader.Init init = PluginLoader.takePending();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the plug-in loader");
        this.pluginDescription = init.description();
        this.pluginFile = init.file();
        this.pluginDataFolder = init.dataFolder();
        this.pluginClassLoader = init.classLoader();
        this.pluginLogger = Logger.getLogger(pluginDescription.getName());
    }

    @Override
    public String getName() {
        return pluginDescription.getName();
    }

    @Override
    public File getDataFolder() {
        return pluginDataFolder;
    }

    protected File getFile() {
        return pluginFile;
    }

    protected final ClassLoader getClassLoader() {
        return pluginClassLoader;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return pluginDescription;
    }

    @Override
    public Logger getLogger() {
        return pluginLogger;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public boolean isEnabled() {
        return pluginEnabled;
    }

    /** Called by the plug-in manager: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.pluginEnabled == enabled) return;
        this.pluginEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public InputStream getResource(String filename) {
        if (pluginClassLoader == null) return null;
        try {
            String name = filename.replace('\\', '/');
            URL url = pluginClassLoader instanceof URLClassLoader ucl ? ucl.findResource(name) : pluginClassLoader.getResource(name);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        resourcePath = resourcePath.replace('\\', '/');
        File out = new File(pluginDataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + pluginFile);
            if (out.exists() && !replace) {
                pluginLogger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            pluginLogger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(new File(pluginDataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = Bukkit.getServer().getPluginCommand(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return pluginDescription.getName() + " v" + pluginDescription.getVersion();
    }
}
