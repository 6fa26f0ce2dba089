// Stand-in for the game server API (io.papermc.paper): only what the plug-in calls.
package io.papermc.paper;

public interface ServerBuildInfo {
}
