// Stand-in for ExecutableItems' plug-in object (launcher: "ExecutableItems"). On enable it adds the items of its
// files items/<id>.yml ("material: STONE").
package com.ssomar.executableitems;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;

public class ExecutableItems extends JavaPlugin {
    @Override
    public void onEnable() {
        File[] files = new File(getDataFolder(), "items").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            String material = YamlConfiguration.loadConfiguration(file).getString("material");
            ExecutableItemsAPI.addExecutableItem(file.getName().replace(".yml", ""), new ItemStack(Material.valueOf(material)));
        }
    }
}
