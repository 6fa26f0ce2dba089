// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.inventory;

public class CraftInventoryCrafting {
    private final net.minecraft.world.Container inventory;
    private final net.minecraft.world.inventory.CraftingContainer matrix;

    public CraftInventoryCrafting(net.minecraft.world.inventory.CraftingContainer matrix, net.minecraft.world.Container result) {
        this.matrix = matrix;
        this.inventory = result;
    }

    public net.minecraft.world.Container getInventory() { return inventory; }

    public net.minecraft.world.Container getMatrixInventory() { return matrix; }
}
