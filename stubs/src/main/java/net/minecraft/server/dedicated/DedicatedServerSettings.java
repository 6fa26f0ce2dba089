// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dedicated;

public class DedicatedServerSettings {
    private final DedicatedServerProperties properties = new DedicatedServerProperties();

    public DedicatedServerProperties getProperties() { return properties; }
}
