// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.entity;

public class CraftEntityType {
    public static org.bukkit.entity.EntityType minecraftToBukkit(net.minecraft.world.entity.EntityType<?> type) {
        return org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType.minecraftToBukkit(type);
    }
}
