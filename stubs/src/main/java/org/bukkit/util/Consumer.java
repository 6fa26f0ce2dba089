// Stand-in for the game server API (org.bukkit.util): only what the plug-in calls.
package org.bukkit.util;

public interface Consumer<T> extends java.util.function.Consumer<T> {
}
