// Stand-in for the game server API (org.bukkit.plugin): only what the plug-in calls.
package org.bukkit.plugin;

import java.util.Map;

/** A plug-in's plugin.yml, as read by the loader (the plug-in itself reads the version). */
public class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(Map<String, Object> map) {
        this.map = map;
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.getOrDefault("version", ""));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    /** Command name to its plugin.yml entries (description, usage, permission, aliases …). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object o = map.get("commands");
        return o instanceof Map ? (Map<String, Map<String, Object>>) o : Map.of();
    }

    /** Permission node to its plugin.yml entries (description, default). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object o = map.get("permissions");
        return o instanceof Map ? (Map<String, Map<String, Object>>) o : Map.of();
    }
}
