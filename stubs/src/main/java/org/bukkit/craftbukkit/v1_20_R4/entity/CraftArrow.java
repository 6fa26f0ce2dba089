// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.entity;

public class CraftArrow extends CraftEntity {
    public CraftArrow(net.minecraft.world.entity.projectile.Arrow entity) {
        super(entity);
    }

    @Override
    public net.minecraft.world.entity.projectile.Arrow getHandle() { return (net.minecraft.world.entity.projectile.Arrow) entity; }
}
