// Stand-in for ViaVersion's plug-in object (launcher: "ViaVersion").
package com.viaversion.viaversion;

import org.bukkit.plugin.java.JavaPlugin;

public class ViaVersionPlugin extends JavaPlugin {
}
