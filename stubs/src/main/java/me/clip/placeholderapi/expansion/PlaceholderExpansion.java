// Stand-in for PlaceholderAPI (me.clip.placeholderapi): a placeholder expansion, kept by PlaceholderAPI once registered.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getRequiredPlugin() {
        return null;
    }

    public boolean canRegister() {
        return true;
    }

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player p ? p : null, params);
    }

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.unregisterExpansion(this);
    }
}
