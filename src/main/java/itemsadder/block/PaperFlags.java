package itemsadder.block;

/**
 * What the running server offers beyond the Bukkit API; filled once by ReflectionUtil.init().
 */
public class PaperFlags {
    /** The server is Paper (or a fork). */
    public static boolean isPaper;
    /** Component text in signs, books and anvils can be read and rewritten (Paper). */
    public static boolean supported;
    /** Item lore can be set as components (Paper). */
    public static boolean useComponentLore;
    /** Worlds carry Paper's own configuration (ServerLevel#paperConfig). */
    public static boolean HAS_PAPER_CONFIG;
    /** Paper's extra block events exist. */
    public static boolean PAPER_EVENTS;

    public static void init() {
        isPaper = ReflectionUtil.isPaperServer();
        supported = isPaper;
        useComponentLore = isPaper;
        HAS_PAPER_CONFIG = isPaper && ReflectionUtil.isClassPresent("io.papermc.paper.configuration.WorldConfiguration");
        PAPER_EVENTS = isPaper && ReflectionUtil.isClassPresent("com.destroystokyo.paper.event.block.BlockDestroyEvent");
    }
}
