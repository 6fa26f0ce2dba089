// Stand-in for CustomCrafting (me.wolfyscript.customcrafting) and its plug-in object (launcher: "CustomCrafting").
package me.wolfyscript.customcrafting;

import me.wolfyscript.customcrafting.listeners.cooking.CookingManager;
import me.wolfyscript.customcrafting.utils.CraftManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomCrafting extends JavaPlugin {
    private static CustomCrafting instance;

    private final CraftManager craftManager = new CraftManager();
    private final CookingManager cookingManager = new CookingManager();

    public CustomCrafting() {
        instance = this;
    }

    public static CustomCrafting inst() {
        return instance;
    }

    public CraftManager getCraftManager() {
        return craftManager;
    }

    public CookingManager getCookingManager() {
        return cookingManager;
    }
}
