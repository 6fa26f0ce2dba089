/*
 * Routes the three recipe checks to one of two CustomCrafting wrappers, chosen once in init. init
 * probes for a cooking manager class by name: if it loads, the Petu wrapper is set up and
 * isPetuFork becomes true, otherwise the Wolfy wrapper is set up. Each isCustomCraftingRecipe
 * overload then simply forwards to the chosen wrapper's shared instance.
 */
package dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting;

import java.util.function.Consumer;

import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.InventoryView;

public class CustomCraftingWrapper {
    public static CustomCraftingWrapper instance;
    /**
     * Stays false until init finds the cooking manager class, so checks made before init go to the
     * Wolfy wrapper.
     */
    static boolean isPetuFork = false;

    public static void init(Consumer<String> msg) {
        try {
            // Only loading matters here; the class object is discarded.
            Class.forName("me.wolfyscript.customcrafting.listeners.cooking.CookingManager");
            CustomCraftingPetuWrapper.init(msg);
            // Set after the Petu wrapper is initialized, so the flag is only true once that
            // wrapper received the consumer.
            isPetuFork = true;
        } catch (ClassNotFoundException ignored) {
            // A missing class selects the Wolfy wrapper instead; no error is reported.
            CustomCraftingWolfyWrapper.init(msg);
        }
    }

    public static CustomCraftingWrapper inst() {
        if (instance == null)
            instance = new CustomCraftingWrapper();
        return instance;
    }

    public boolean isCustomCraftingRecipe(InventoryView view) {
        // Each overload uses the same flag, so all three checks always go to the same wrapper.
        if (isPetuFork)
            return CustomCraftingPetuWrapper.inst().isCustomCraftingRecipe(view);
        return CustomCraftingWolfyWrapper.inst().isCustomCraftingRecipe(view);
    }

    public boolean isCustomCraftingRecipe(FurnaceSmeltEvent event) {
        if (isPetuFork)
            return CustomCraftingPetuWrapper.inst().isCustomCraftingRecipe(event);
        return CustomCraftingWolfyWrapper.inst().isCustomCraftingRecipe(event);
    }

    public boolean isCustomCraftingRecipe(PrepareAnvilEvent event) {
        if (isPetuFork)
            return CustomCraftingPetuWrapper.inst().isCustomCraftingRecipe(event);
        return CustomCraftingWolfyWrapper.inst().isCustomCraftingRecipe(event);
    }
}
