// Stand-in for the game server's console: log lines and messages printed to standard output.
package standin;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Every log record (server and plug-in loggers) becomes one console line
 * "[HH:mm:ss LEVEL]: [Logger] message"; colour codes are dropped.
 */
public final class Console {
    private static final Pattern COLOR = Pattern.compile("§[0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final PrintStream OUT = System.out;

    private Console() {
    }

    /** Routes java.util.logging to the console. */
    public static void install() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) print(getFormatter().format(record));
            }

            @Override
            public void flush() {
                OUT.flush();
            }

            @Override
            public void close() {
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") || name.contains(".") ? "" : "[" + name + "] ";
                StringBuilder out = new StringBuilder("[" + LocalTime.now().format(TIME) + " " + level(record.getLevel()) + "]: " + prefix + formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter sw = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(sw));
                    out.append('\n').append(sw.toString().stripTrailing());
                }
                return out.toString();
            }
        });
        root.addHandler(handler);
        root.setLevel(Level.INFO);
    }

    private static String level(Level level) {
        if (level == Level.SEVERE) return "ERROR";
        if (level == Level.WARNING) return "WARN";
        return "INFO";
    }

    /** Prints one line as it is, without colour codes. */
    public static synchronized void print(String line) {
        OUT.println(COLOR.matcher(line).replaceAll(""));
        OUT.flush();
    }
}
