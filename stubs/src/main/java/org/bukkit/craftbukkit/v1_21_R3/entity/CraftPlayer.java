// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R3.entity;

public class CraftPlayer extends CraftLivingEntity {
    public CraftPlayer(net.minecraft.server.level.ServerPlayer entity) {
        super(entity);
    }

    @Override
    public net.minecraft.server.level.ServerPlayer getHandle() { return (net.minecraft.server.level.ServerPlayer) entity; }
}
