// Stand-in for Skript (ch.njol.skript): an expression in a script.
package ch.njol.skript.lang;

import org.bukkit.event.Event;

public interface Expression<T> {
    T getSingle(Event event);

    T[] getArray(Event event);

    String toString(Event event, boolean debug);
}
