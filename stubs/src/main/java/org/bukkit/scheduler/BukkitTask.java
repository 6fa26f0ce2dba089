// Stand-in for the game server API (org.bukkit.scheduler): only what the plug-in calls.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
