// Stand-in for the packet library's plug-in object: the launcher registers it as the installed plug-in "ProtocolLib".
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin {
}
