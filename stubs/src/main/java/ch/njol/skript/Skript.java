// Stand-in for Skript (ch.njol.skript) and its plug-in object (launcher: "Skript"). It keeps the add-ons'
// expressions and conditions and runs them for a console line: "skript eval <player> <text>", where an
// argument is a quoted or plain text for %string%, and "held item" or a material name for %itemtype(s)%.
package ch.njol.skript;

import ch.njol.skript.aliases.ItemType;
import ch.njol.skript.expressions.base.PropertyExpression;
import ch.njol.skript.lang.Condition;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ExpressionType;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Skript extends JavaPlugin {
    private record Syntax(Class<?> type, String[] patterns) {
    }

    private static final List<Syntax> SYNTAXES = new CopyOnWriteArrayList<>();

    public static SkriptAddon registerAddon(JavaPlugin plugin) {
        return new SkriptAddon(plugin);
    }

    public static <E, T> void registerExpression(Class<E> type, Class<T> returnType, ExpressionType expressionType,
                                                 String... patterns) {
        SYNTAXES.add(new Syntax(type, patterns));
    }

    public static <E extends Condition> void registerCondition(Class<E> type, String... patterns) {
        SYNTAXES.add(new Syntax(type, patterns));
    }

    private static String toRegex(String pattern, List<String> types) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
                case '%' -> {
                    int end = pattern.indexOf('%', i + 1);
                    types.add(pattern.substring(i + 1, end));
                    regex.append("(.+?)");
                    i = end;
                }
                case '[' -> regex.append("(?:");
                case ']' -> regex.append(")?");
                case '(' -> regex.append("(?:");
                case ')', '|' -> regex.append(c);
                default -> regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }

    private static Object argument(String type, String text, Player player) {
        if (type.startsWith("itemtype")) {
            ItemStack item = text.equalsIgnoreCase("held item") ? player.getInventory().getItemInMainHand()
                    : new ItemStack(Material.valueOf(text.toUpperCase()));
            return new ItemType(item);
        }
        return text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    private record Literal(Object value) implements Expression<Object> {
        @Override
        public Object getSingle(Event event) {
            return value;
        }

        @Override
        public Object[] getArray(Event event) {
            Object[] array = (Object[]) Array.newInstance(value.getClass(), 1);
            array[0] = value;
            return array;
        }

        @Override
        public String toString(Event event, boolean debug) {
            return String.valueOf(value);
        }
    }

    /** Runs the first registered expression or condition whose pattern matches the whole text. */
    public static String eval(String text, Player player) throws ReflectiveOperationException {
        Event event = new Event() {
            @Override
            public HandlerList getHandlers() {
                return null;
            }
        };
        for (Syntax syntax : SYNTAXES) {
            for (int p = 0; p < syntax.patterns().length; p++) {
                List<String> types = new ArrayList<>();
                Matcher matcher = Pattern.compile(toRegex(syntax.patterns()[p], types), Pattern.CASE_INSENSITIVE)
                        .matcher(text.trim());
                if (!matcher.matches()) {
                    continue;
                }
                Expression<?>[] args = new Expression<?>[types.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = new Literal(argument(types.get(i), matcher.group(i + 1), player));
                }
                Object element = syntax.type().getDeclaredConstructor().newInstance();
                SkriptParser.ParseResult result = new SkriptParser.ParseResult(text);
                if (element instanceof Condition condition) {
                    return condition.init(args, p, Kleenean.FALSE, result)
                            ? String.valueOf(condition.check(event)) : "init failed";
                }
                if (element instanceof PropertyExpression<?, ?> expression) {
                    return expression.init(args, p, Kleenean.FALSE, result)
                            ? Arrays.toString(expression.getArray(event)) : "init failed";
                }
            }
        }
        return "Can't understand this: " + text;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equals("eval") || Bukkit.getPlayer(args[1]) == null) {
            sender.sendMessage("skript eval <player> <text>");
            return true;
        }
        try {
            sender.sendMessage(eval(String.join(" ", Arrays.copyOfRange(args, 2, args.length)), Bukkit.getPlayer(args[1])));
        } catch (ReflectiveOperationException e) {
            sender.sendMessage("Error: " + e);
        }
        return true;
    }
}
