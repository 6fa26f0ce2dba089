// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, WORKBENCH, CRAFTING, FURNACE, CREATIVE, ANVIL, SMITHING, BEACON, PLAYER, BLAST_FURNACE, SMOKER, GRINDSTONE,
    STONECUTTER, JUKEBOX, CRAFTER, MERCHANT;

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
