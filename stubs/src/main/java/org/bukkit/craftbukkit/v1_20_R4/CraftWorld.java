// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4;

public class CraftWorld {
    private final net.minecraft.server.level.ServerLevel handle = new net.minecraft.server.level.ServerLevel();

    public net.minecraft.server.level.ServerLevel getHandle() { return handle; }
}
