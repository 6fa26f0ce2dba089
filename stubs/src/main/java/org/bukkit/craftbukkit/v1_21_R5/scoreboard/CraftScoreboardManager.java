// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.scoreboard): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.scoreboard;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** The main scoreboard: teams by name with their texts, colour and entries. */
public class CraftScoreboardManager implements ScoreboardManager {
    private final CraftScoreboard main = new CraftScoreboard();

    @Override
    public Scoreboard getMainScoreboard() {
        return main;
    }

    public static class CraftScoreboard implements Scoreboard {
        private final Map<String, Team> teams = new ConcurrentHashMap<>();

        @Override
        public Set<Team> getTeams() {
            return new LinkedHashSet<>(teams.values());
        }

        @Override
        public Team getTeam(String teamName) {
            return teams.get(teamName);
        }

        @Override
        public Team registerNewTeam(String name) {
            if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
            Team team = new CraftTeam(name);
            teams.put(name, team);
            return team;
        }

        @Override
        public Team getEntryTeam(String entry) {
            for (Team team : teams.values()) if (((CraftTeam) team).entries.contains(entry)) return team;
            return null;
        }
    }

    public static class CraftTeam implements Team {
        private String displayName;
        private String prefix = "";
        private String suffix = "";
        private ChatColor color = ChatColor.RESET;
        private final Set<String> entries = ConcurrentHashMap.newKeySet();

        CraftTeam(String name) {
            this.displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public String getSuffix() {
            return suffix;
        }

        @Override
        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public void setColor(ChatColor color) {
            this.color = color;
        }

        @Override
        public void addEntry(String entry) {
            entries.add(entry);
        }

        @Override
        public ChatColor getColor() {
            return color;
        }
    }
}
