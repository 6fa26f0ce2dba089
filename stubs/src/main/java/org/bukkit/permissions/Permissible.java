// Stand-in for the game server API (org.bukkit.permissions): only what the plug-in calls.
package org.bukkit.permissions;

/** Something that holds permissions (players, the console). standin.PermissionHolder does the checks. */
public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
