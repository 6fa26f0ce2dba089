// Stand-in for the game server API (io.papermc.paper.text): only what the plug-in calls.
package io.papermc.paper.text;

public final class PaperComponents {
}
