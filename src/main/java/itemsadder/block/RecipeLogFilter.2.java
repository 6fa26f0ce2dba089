package itemsadder.block;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

/**
 * Log4j filter that drops two specific noisy messages and returns NEUTRAL for everything else, so
 * other filters still decide.
 */
public final class RecipeLogFilter extends AbstractFilter {
    private static final String TEST_PASSED = "Test passed";
    private static final String TEST_FAILED = "Test failed";

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final Message msg,
                         final Throwable t) {
        final String message = msg.getFormat();
        // Exact match on the format string, not the rendered text, so a parameterised "Test
        // passed" variant is not dropped.
        if (message.equals(TEST_PASSED)) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(final LogEvent event) {
        final String message = event.getMessage().getFormat();
        // The constant is on the left, so a null format returns NEUTRAL instead of throwing.
        if (TEST_PASSED.equals(message)) return Result.DENY;
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final String msg,
                         final Object... params) {
        // Prefix match drops every unrecognized-recipe warning whatever recipe id follows; a null
        // msg would throw here.
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final Object msg, final Throwable t) {
        // Object messages are never inspected, so a matching text logged as an object passes
        // through.
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0) {
        // Each fixed-arity overload repeats the same prefix check so that no parameter count lets
        // the message slip past.
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4, Object p5) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4, Object p5, Object p6) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4, Object p5, Object p6, Object p7) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2,
                         Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
        if (msg.startsWith("Tried to load unrecognized recipe: ")) return Result.DENY;

        return Result.NEUTRAL;
    }
}
