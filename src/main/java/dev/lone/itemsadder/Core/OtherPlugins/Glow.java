package dev.lone.itemsadder.Core.OtherPlugins;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Item;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Makes dropped items glow; the glow colour comes from a scoreboard team of that colour.
 */
public class Glow {
    private static Plugin plugin;
    private static Function<Object, ?> locationNormalizer;
    private static BiConsumer<String, Throwable> errorLogger;

    public static void init(Plugin owner, Function<Object, ?> normalizer, BiConsumer<String, Throwable> logger) {
        plugin = owner;
        locationNormalizer = normalizer;
        errorLogger = logger;
    }

    /**
     * A null colour glows white; a colour that is not a chat colour name is reported and glows
     * white too.
     */
    public static void set(Item item, @Nullable String color) {
        item.setGlowing(true);
        if (color == null) return;
        ChatColor chatColor;
        try {
            chatColor = ChatColor.valueOf(color.toUpperCase());
        } catch (IllegalArgumentException ex) {
            if (errorLogger != null) errorLogger.accept("Invalid glow color: " + color, ex);
            return;
        }
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = "ia_glow_" + chatColor.name().toLowerCase();
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            team.setColor(chatColor);
        }
        team.addEntry(item.getUniqueId().toString());
    }
}
