// Stand-in for CustomCrafting (me.wolfyscript.customcrafting): its anvil listener, with the anvil results it
// has prepared per player.
package me.wolfyscript.customcrafting.listeners;

import java.util.HashMap;
import java.util.UUID;

public class AnvilListener {
    private static final HashMap<UUID, Object> preCraftedRecipes = new HashMap<>();
}
