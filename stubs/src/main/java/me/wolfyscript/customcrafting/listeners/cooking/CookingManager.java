// Stand-in for CustomCrafting (me.wolfyscript.customcrafting): tells its own furnace recipes apart.
package me.wolfyscript.customcrafting.listeners.cooking;

import org.bukkit.event.inventory.FurnaceSmeltEvent;

public class CookingManager {
    /** The stand-in has no recipes of its own. */
    public boolean hasCustomRecipe(FurnaceSmeltEvent event) {
        return false;
    }
}
