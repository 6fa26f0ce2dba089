// Stand-in for CustomCrafting (me.wolfyscript.customcrafting): the players crafting one of its recipes.
package me.wolfyscript.customcrafting.utils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CraftManager {
    private final Set<UUID> crafting = ConcurrentHashMap.newKeySet();

    public boolean has(UUID player) {
        return crafting.contains(player);
    }

    /** The console line's part: the player crafts one of its recipes. */
    public void add(UUID player) {
        crafting.add(player);
    }
}
