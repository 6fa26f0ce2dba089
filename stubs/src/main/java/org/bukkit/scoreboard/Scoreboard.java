// Stand-in for the game server API (org.bukkit.scoreboard): only what the plug-in calls.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Set<Team> getTeams();

    Team getTeam(String teamName);

    Team registerNewTeam(String name);

    Team getEntryTeam(String entry);
}
