/*
 * Answers whether a crafting view, a furnace smelt or an anvil preparation belongs to a
 * CustomCrafting recipe. Crafting and cooking checks ask the plugin's managers directly. The anvil
 * check reads the AnvilListener's static preCraftedRecipes map by reflection, and that field is
 * looked up once, when the class initializes. init stores a message consumer for setup errors, and
 * inst lazily creates one shared instance.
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

public class CustomCraftingPetuWrapper {
    public static CustomCraftingPetuWrapper instance;

    private static Consumer<String> msg;

    public static void init(Consumer<String> msg) {
        CustomCraftingPetuWrapper.msg = msg;
    }

    public static CustomCraftingPetuWrapper inst() {
        if (instance == null)
            instance = new CustomCraftingPetuWrapper();
        return instance;
    }

    public boolean isCustomCraftingRecipe(InventoryView view) {
        // True when the craft manager holds an entry for the viewing player's UUID.
        return CustomCrafting.inst().getCraftManager().has(view.getPlayer().getUniqueId());
    }

    public boolean isCustomCraftingRecipe(FurnaceSmeltEvent event) {
        return CustomCrafting.inst().getCookingManager().hasCustomRecipe(event);
    }

    private static Field field_preCraftedRecipes = null;

    static  {
        try {
            // The third argument forces access, so a non-public field is still found; any
            // exception leaves the field null, which turns the anvil check off.
            field_preCraftedRecipes = FieldUtils.getField(AnvilListener.class, "preCraftedRecipes", true);
        } catch (Exception e) {
            String text = "Failed to register Anvil recipes compatibility for CustomCrafting plugin: " + e.getMessage();
            // When no consumer has been set, the message goes to standard error instead.
            if (msg != null)
                msg.accept(text);
            else
                System.err.println(text);
        }
    }

    public boolean isCustomCraftingRecipe(PrepareAnvilEvent event) {
        // Without the field there is no way to see pending anvil results, so every anvil event is
        // treated as not custom.
        if (field_preCraftedRecipes == null)
            return false;
        try {
            // Passing null reads the static field; the map is then probed with the player's UUID,
            // so a player with a pending custom anvil result gives true.
            HashMap<?, ?> recipes = (HashMap<?, ?>) field_preCraftedRecipes.get(null);
            return recipes.containsKey(event.getView().getPlayer().getUniqueId());
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
