// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.entity;

public class CraftMob extends CraftLivingEntity {
    public CraftMob(net.minecraft.world.entity.Mob entity) {
        super(entity);
    }

    @Override
    public net.minecraft.world.entity.Mob getHandle() { return (net.minecraft.world.entity.Mob) entity; }
}
