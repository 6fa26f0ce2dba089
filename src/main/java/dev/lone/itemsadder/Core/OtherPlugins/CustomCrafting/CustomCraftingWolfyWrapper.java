/*
 * Checks, for the CustomCrafting plugin, whether a crafting view, a smelt event or an anvil
 * preparation is handled by a custom recipe. The class is package-private, so only code in this
 * package, such as CustomCraftingWrapper, reaches it. Crafting and cooking go through the plugin's
 * managers. Anvil results come from AnvilListener's static preCraftedRecipes map, whose Field is
 * resolved by reflection in the static initializer and reused on every call.
 */
package dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.Consumer;

import me.wolfyscript.customcrafting.CustomCrafting;
import me.wolfyscript.customcrafting.listeners.AnvilListener;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.InventoryView;

class CustomCraftingWolfyWrapper {
    public static CustomCraftingWolfyWrapper instance;

    private static Consumer<String> msg;

    public static void init(Consumer<String> msg) {
        CustomCraftingWolfyWrapper.msg = msg;
    }

    public static CustomCraftingWolfyWrapper inst() {
        if (instance == null)
            instance = new CustomCraftingWolfyWrapper();
        return instance;
    }

    public boolean isCustomCraftingRecipe(InventoryView view) {
        // Looks up the viewing player's UUID in the craft manager.
        return CustomCrafting.inst().getCraftManager().has(view.getPlayer().getUniqueId());
    }

    public boolean isCustomCraftingRecipe(FurnaceSmeltEvent event) {
        return CustomCrafting.inst().getCookingManager().hasCustomRecipe(event);
    }

    private static Field field_preCraftedRecipes = null;

    static  {
        try {
            // Forced access lets a private field be read; on failure the Field stays null and
            // anvil checks answer false.
            field_preCraftedRecipes = FieldUtils.getField(AnvilListener.class, "preCraftedRecipes", true);
        } catch (Exception e) {
            String text = "Failed to register Anvil recipes compatibility for CustomCrafting plugin: " + e.getMessage();
            // Standard error is the fallback when no consumer is stored.
            if (msg != null)
                msg.accept(text);
            else
                System.err.println(text);
        }
    }

    public boolean isCustomCraftingRecipe(PrepareAnvilEvent event) {
        // Null here means the reflective lookup failed at class load.
        if (field_preCraftedRecipes == null)
            return false;
        try {
            // The static map is read fresh on each call and tested for the player's UUID key.
            HashMap<?, ?> recipes = (HashMap<?, ?>) field_preCraftedRecipes.get(null);
            return recipes.containsKey(event.getView().getPlayer().getUniqueId());
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
