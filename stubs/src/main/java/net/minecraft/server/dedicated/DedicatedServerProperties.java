// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dedicated;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public class DedicatedServerProperties {
    public Optional<MinecraftServer.ServerResourcePackInfo> serverResourcePackInfo = Optional.empty();
    /** The same value under the name the obfuscated callers read (they only take its class). */
    public Optional<MinecraftServer.ServerResourcePackInfo> T = serverResourcePackInfo;
    public boolean acceptsTransfers;
}
