/*
 * Adds a Skript condition that tests whether item types are custom items, checking one random
 * stack of each listed ItemType with CustomItem.isCustomItem.
 */
package dev.lone.itemsadder.api.Skript.implementation.expressions;

import ch.njol.skript.Skript;
import ch.njol.skript.aliases.ItemType;
import ch.njol.skript.doc.Name;
import ch.njol.skript.lang.Condition;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser.ParseResult;
import ch.njol.util.Kleenean;

import itemsadder.block.CustomItem;

import javax.annotation.Nullable;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

@Name("Is a customitem")
public class ExprIsCustomItem extends Condition {

    static {
        Skript.registerCondition(ExprIsCustomItem.class,
                "%itemtypes% (is|are) [(a|the) ](c|C)ustom[ ](i|I)tem");
    }

    Expression itemType;

    @Override
    public boolean init(Expression<?> [] expressions, int matchedPattern, @NotNull Kleenean isDelayed, @NotNull ParseResult parser) {
        itemType = expressions[0];
        // Only one pattern is registered, so matchedPattern is 0 and the negated flag becomes
        // true; check then fails an item exactly when isCustomItem returns false, so the condition
        // holds when every item is custom.
        setNegated(matchedPattern < 1);
        return true;
    }

    @Override
    @NotNull
    public String toString(@Nullable Event event, boolean debug) {
        return "Entity is customitem " + itemType.toString(event, debug);
    }

    @Override
    public boolean check(@NotNull Event event) {
        // Every value is read, so for a list of item types each of them must pass.
        Object[] itemTypes = this.itemType.getArray(event);
        if (itemTypes.length == 0) {
            // A missing item is not a custom item.
            return false;
        }
        for (Object itemType : itemTypes) {
            // getRandom picks one stack from the ItemType, so only that stack's result counts for
            // it.
            if (CustomItem.isCustomItem(((ItemType) itemType).getRandom()) != isNegated()) {
                return false;
            }
        }
        return true;
    }
}
