package itemsadder.block;

import org.bukkit.Bukkit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console logger that puts a fixed prefix in front of every line.
 */
public class PrefixedLogger {
    private final String prefix;

    public PrefixedLogger(String prefix) {
        this.prefix = prefix;
    }

    private static Logger logger() {
        Logger logger = Bukkit.getServer() != null ? Bukkit.getLogger() : null;
        return logger != null ? logger : Logger.getLogger("Minecraft");
    }

    public void log(Level level, String message) {
        logger().log(level, prefix + message);
    }

    /**
     * Prints the text as it is, without prefix.
     */
    public void print(String message) {
        logger().info(message);
    }
}
