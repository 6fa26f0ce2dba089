// Stand-in for CustomCrafting (me.wolfyscript.customcrafting): its anvil listener, with the anvil results it
// has prepared per player.
package me.wolfyscript.customcrafting.listeners;

import java.util.HashMap;
import java.util.UUID;

public class AnvilListener {
    private static final HashMap<UUID, Object> preCraftedRecipes = new HashMap<>();

    /** The console line's part: one of its anvil recipes is prepared for the player. */
    public static void prepare(UUID player, String recipe) {
        preCraftedRecipes.put(player, recipe);
    }
}
