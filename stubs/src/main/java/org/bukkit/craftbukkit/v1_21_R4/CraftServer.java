// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R4;

public class CraftServer {
    public net.minecraft.server.dedicated.DedicatedServer getServer() {
        return (net.minecraft.server.dedicated.DedicatedServer) net.minecraft.server.MinecraftServer.getServer();
    }
}
