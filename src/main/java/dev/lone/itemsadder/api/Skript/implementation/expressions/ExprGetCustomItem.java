/*
 * Adds the Skript expression "customitem <text>", which looks the text up as an ID in
 * ItemRegistry. It yields one ItemType wrapping a clone of that custom item's ItemStack, or null
 * when no item is registered under that ID. The name is read from the parsed expression kept in
 * itemName each time, not from the source array that PropertyExpression passes in.
 */
package dev.lone.itemsadder.api.Skript.implementation.expressions;

import ch.njol.skript.Skript;
import ch.njol.skript.aliases.ItemType;
import ch.njol.skript.doc.Description;
import ch.njol.skript.doc.Examples;
import ch.njol.skript.doc.Name;
import ch.njol.skript.expressions.base.PropertyExpression;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ExpressionType;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import itemsadder.block.CustomItem;
import itemsadder.block.ItemRegistry;

import javax.annotation.Nullable;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@Name("ItemsAdderItem")
@Description("Get an ItemsAdder item by NamespacedID")
@Examples({"give player a customitem itemsadder:ruby",
        "set slot 1 of inventory of player to customitem ruby"})
public class ExprGetCustomItem extends PropertyExpression<String, ItemType> {
    // The same expression given to setExpr; get and toString read from it directly.
    private Expression itemName;
    static {
        Skript.registerExpression(ExprGetCustomItem.class, ItemType.class, ExpressionType.SIMPLE,
        "customitem %string%");
    }

    @Override
    public boolean init(Expression[] exprs, int matchedPattern, @NotNull Kleenean kleenean, @NotNull SkriptParser.ParseResult parseResult) {
        setExpr(exprs[0]);
        itemName = exprs[0];
        return true;
    }

    @NotNull
    @Override
    protected ItemType [] get(@NotNull Event e, @NotNull String[] source) {
        final String name = (String) itemName.getSingle(e);

        CustomItem item = ItemRegistry.getInstance().getItem(name);
        if (item == null)
            return null;
        ItemStack customItemStack = item.toItemStack();

        // Wrapping a clone keeps the ItemType from holding the very stack that toItemStack
        // returned.
        ItemStack clone = customItemStack.clone();
        ItemType itemType = new ItemType(clone);

        return new ItemType[] { itemType };
    }

    @Override
    @NotNull
    public Class<? extends ItemType> getReturnType() {
        return ItemType.class;
    }

    @Override
    @NotNull
    public String toString(@Nullable Event e, boolean debug) {
        // No space is inserted, so an ID of ruby prints as customitemruby.
        return "customitem" + itemName.getSingle(e);
    }
}
