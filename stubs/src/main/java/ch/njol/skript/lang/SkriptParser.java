// Stand-in for Skript (ch.njol.skript): the script parser, only its parse result.
package ch.njol.skript.lang;

public class SkriptParser {
    public static class ParseResult {
        public final String expr;

        public ParseResult(String expr) {
            this.expr = expr;
        }
    }
}
