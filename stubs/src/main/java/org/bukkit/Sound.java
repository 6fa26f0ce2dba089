// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.Locale;

public enum Sound implements Keyed {
    BLOCK_STONE_BREAK, BLOCK_STONE_FALL, BLOCK_STONE_HIT, BLOCK_STONE_PLACE, BLOCK_STONE_STEP, ENTITY_ITEM_BREAK, ENTITY_ITEM_PICKUP, ITEM_TOTEM_USE, ITEM_TRIDENT_THROW;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
