// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public interface Recipe<T> {
    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }

    default boolean matches(Container container, Level level) { return false; }

    /** matches under the name the obfuscated callers read. */
    default boolean a(Container container, Level level) { return matches(container, level); }

    /** A recipe property the obfuscated callers read once before copying (nothing to compute here). */
    default Object ao_() { return null; }
}
