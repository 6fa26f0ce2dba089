// Stand-in for the game server API (org.bukkit.permissions): only what the plug-in calls.
package org.bukkit.permissions;

/** A registered permission node with its default. */
public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue == null ? PermissionDefault.OP : defaultValue;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
