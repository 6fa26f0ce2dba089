// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.entity;

public class CraftEntity {
    protected final net.minecraft.world.entity.Entity entity;

    public CraftEntity(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity getHandle() { return entity; }
}
