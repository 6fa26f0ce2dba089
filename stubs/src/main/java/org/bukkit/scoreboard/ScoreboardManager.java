// Stand-in for the game server API (org.bukkit.scoreboard): only what the plug-in calls.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
