// Stand-in for the game server API (org.bukkit.configuration): only what the plug-in calls.
package org.bukkit.configuration;

/** Text that is not a valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
