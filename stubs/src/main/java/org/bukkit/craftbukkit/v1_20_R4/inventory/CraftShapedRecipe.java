// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.inventory;

public class CraftShapedRecipe extends org.bukkit.inventory.ShapedRecipe {
    public CraftShapedRecipe(org.bukkit.NamespacedKey key, org.bukkit.inventory.ItemStack result) {
        super(key, result);
    }

    /** An ingredient of the choice: the stand-in keeps no matching rules, so it is empty. */
    public net.minecraft.world.item.crafting.Ingredient toNMS(org.bukkit.inventory.RecipeChoice choice, boolean requireNotEmpty) {
        return net.minecraft.world.item.crafting.Ingredient.EMPTY;
    }
}
