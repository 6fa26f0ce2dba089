// Stand-in for Skript (ch.njol.skript): the base of expressions that map a source expression's values.
package ch.njol.skript.expressions.base;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;
import org.bukkit.event.Event;

public abstract class PropertyExpression<F, T> {
    private Expression<? extends F> expr;

    public abstract boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed,
                                 SkriptParser.ParseResult parseResult);

    protected abstract T[] get(Event event, F[] source);

    public abstract Class<? extends T> getReturnType();

    public abstract String toString(Event event, boolean debug);

    protected final void setExpr(Expression<? extends F> expr) {
        this.expr = expr;
    }

    public final Expression<? extends F> getExpr() {
        return expr;
    }

    public T[] getArray(Event event) {
        return get(event, expr.getArray(event));
    }
}
