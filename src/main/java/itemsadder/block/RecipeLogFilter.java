/*
 * Log4j filter that RecipeBookManager attaches to the root logger to drop lines carrying the
 * unrecognized-recipe text. Every overload answers DENY or NEUTRAL, and NEUTRAL leaves the
 * decision to the rest of the logging setup. The Message and LogEvent overloads compare the raw
 * format exactly, the String overloads accept anything starting with the fixed prefix, and the
 * Object overload never denies.
 */
package itemsadder.block;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public final class RecipeLogFilter extends AbstractFilter {

    /**
     * The placeholder stays in, since it is matched against the unformatted text.
     */
    private static final String UNRECOGNIZED_RECIPE_MESSAGE = "Tried to load unrecognized recipe: {} removed now.";

    @Override
    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        // Exact equality means the format with {} matches, while an already filled-in string
        // naming a real recipe does not.
        return msg.getFormat().equals("Tried to load unrecognized recipe: {} removed now.") ? Result.DENY : Result.NEUTRAL;
    }

    @Override
    public Result filter(LogEvent event) {
        // Same exact test on the event's message format, the path taken when a whole LogEvent is
        // filtered.
        return UNRECOGNIZED_RECIPE_MESSAGE.equals(event.getMessage().getFormat()) ? Result.DENY : Result.NEUTRAL;
    }

    @Override
    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        // Prefix test, so "Tried to load unrecognized recipe: foo:bar removed now." is denied
        // whatever follows the prefix.
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return Result.NEUTRAL;
    }

    /**
     * Log4j picks among these overloads by parameter count, which is why each one repeats the
     * prefix test.
     */
    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object... params) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
        // Ten parameters is the largest fixed-arity form; beyond that the varargs overload above
        // applies.
        return msg.startsWith("Tried to load unrecognized recipe: ") ? Result.DENY : Result.NEUTRAL;
    }

}
