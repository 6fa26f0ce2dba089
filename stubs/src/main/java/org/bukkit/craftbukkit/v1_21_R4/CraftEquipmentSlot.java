// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R4;

public class CraftEquipmentSlot {
    public static net.minecraft.world.entity.EquipmentSlot getNMS(org.bukkit.inventory.EquipmentSlot slot) {
        return org.bukkit.craftbukkit.v1_21_R5.CraftEquipmentSlot.getNMS(slot);
    }
}
