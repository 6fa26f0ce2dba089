// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.scoreboard): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.scoreboard;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** The main scoreboard; the stand-in server makes no teams of its own. */
public class CraftScoreboardManager implements ScoreboardManager {
    private final Set<Team> teams = new CopyOnWriteArraySet<>();
    private final Scoreboard main = () -> teams;

    @Override
    public Scoreboard getMainScoreboard() {
        return main;
    }
}
