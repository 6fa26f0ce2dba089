package itemsadder.block;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A line rewrite of the loose script form: a line matching the pattern is replaced by what the
 * replacement makes of the match.
 */
public class ScriptPreprocessor {
    public final Pattern pattern;
    public final Function<Matcher, String> replacement;

    public ScriptPreprocessor(Pattern pattern, Function<Matcher, String> replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }
}
