package dev.lone.itemsadder.Core.OtherPlugins.vulcan;

import me.frep.vulcan.api.event.VulcanFlagEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Cancels the anti-cheat's flags for players that the plug-in says may bypass its checks.
 */
public class VulcanHook implements Listener {
    private final Predicate<Object> canBypass;
    private final Consumer<String> errorLogger;

    private VulcanHook(Predicate<Object> canBypass, Consumer<String> errorLogger) {
        this.canBypass = canBypass;
        this.errorLogger = errorLogger;
    }

    public static void register(Plugin plugin, Predicate<Object> canBypass, Consumer<String> errorLogger) {
        try {
            Bukkit.getPluginManager().registerEvents(new VulcanHook(canBypass, errorLogger), plugin);
        } catch (Throwable t) {
            errorLogger.accept("Failed to hook into Vulcan: " + t.getMessage());
        }
    }

    @EventHandler(ignoreCancelled = true)
    private void onFlag(VulcanFlagEvent event) {
        if (canBypass.test(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
