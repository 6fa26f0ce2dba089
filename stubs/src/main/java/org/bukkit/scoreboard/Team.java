// Stand-in for the game server API (org.bukkit.scoreboard): only what the plug-in calls.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

public interface Team {
    String getDisplayName();

    void setDisplayName(String displayName);

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    void setColor(ChatColor color);

    void addEntry(String entry);

    ChatColor getColor();
}
