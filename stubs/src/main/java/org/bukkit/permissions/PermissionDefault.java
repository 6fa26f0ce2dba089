// Stand-in for the game server API (org.bukkit.permissions): only what the plug-in calls.
package org.bukkit.permissions;

/** Who holds a permission nobody set explicitly. */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Parses a plugin.yml `default:` value (true, false, op, not op …); null when unknown. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
