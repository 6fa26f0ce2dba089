// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public final DedicatedServerSettings settings = new DedicatedServerSettings();
    public final DedicatedServerSettings s = settings;

    public DedicatedServerProperties getProperties() { return settings.getProperties(); }
}
