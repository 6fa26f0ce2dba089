// Stand-in for AdvancedEnchantments' plug-in object (launcher: "AdvancedEnchantments").
package net.advancedplugins.ae;

import org.bukkit.plugin.java.JavaPlugin;

public class AdvancedEnchantments extends JavaPlugin {
}
