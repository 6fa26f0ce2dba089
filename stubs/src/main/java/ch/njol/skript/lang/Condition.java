// Stand-in for Skript (ch.njol.skript): the base of conditions.
package ch.njol.skript.lang;

import ch.njol.util.Kleenean;
import org.bukkit.event.Event;

public abstract class Condition {
    private boolean negated;

    public abstract boolean init(Expression<?>[] expressions, int matchedPattern, Kleenean isDelayed,
                                 SkriptParser.ParseResult parseResult);

    public abstract boolean check(Event event);

    public abstract String toString(Event event, boolean debug);

    protected final void setNegated(boolean negated) {
        this.negated = negated;
    }

    public final boolean isNegated() {
        return negated;
    }
}
