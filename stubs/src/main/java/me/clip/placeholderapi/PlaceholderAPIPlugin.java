// Stand-in for PlaceholderAPI's plug-in object: the launcher registers it as "PlaceholderAPI".
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
