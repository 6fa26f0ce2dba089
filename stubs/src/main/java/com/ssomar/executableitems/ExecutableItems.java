// Stand-in for ExecutableItems' plug-in object (launcher: "ExecutableItems").
package com.ssomar.executableitems;

import org.bukkit.plugin.java.JavaPlugin;

public class ExecutableItems extends JavaPlugin {
}
