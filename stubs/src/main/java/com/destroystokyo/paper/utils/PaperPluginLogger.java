// Stand-in for the game server API (com.destroystokyo.paper.utils): only what the plug-in calls.
package com.destroystokyo.paper.utils;

public class PaperPluginLogger {
}
