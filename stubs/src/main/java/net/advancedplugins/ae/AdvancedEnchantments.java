// Stand-in for AdvancedEnchantments' plug-in object (launcher: "AdvancedEnchantments"). On enable it adds the
// enchantments named as the keys of its file enchantments.yml.
package net.advancedplugins.ae;

import net.advancedplugins.ae.api.AEAPI;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;

public class AdvancedEnchantments extends JavaPlugin {
    @Override
    public void onEnable() {
        YamlConfiguration.loadConfiguration(new File(getDataFolder(), "enchantments.yml")).getKeys(false).forEach(AEAPI::addEnchantment);
    }
}
