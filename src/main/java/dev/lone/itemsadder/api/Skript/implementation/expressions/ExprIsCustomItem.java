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
        // With one pattern, matchedPattern is always 0, so this always sets negated to true.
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
        // Only a single value is read, so for a list of item types the result depends on that
        // value alone.
        ItemType itemType = (ItemType) this.itemType.getSingle(event);
        if (itemType == null) {
            // A missing item returns the negation flag, which is true under the setting made in
            // init.
            return isNegated();
        }
        // Compares with the negation flag, so with negated true the check passes exactly when the
        // item is custom.
        return CustomItem.isCustomItem(itemType.getRandom()) == isNegated();
    }
}
