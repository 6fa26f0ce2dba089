// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.entity;

public class CraftLivingEntity extends CraftEntity {
    public CraftLivingEntity(net.minecraft.world.entity.LivingEntity entity) {
        super(entity);
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getHandle() { return (net.minecraft.world.entity.LivingEntity) entity; }
}
