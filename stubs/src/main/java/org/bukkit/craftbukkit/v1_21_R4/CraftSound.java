// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R4;

public class CraftSound {
    public static org.bukkit.Sound minecraftToBukkit(net.minecraft.sounds.SoundEvent sound) {
        return org.bukkit.craftbukkit.v1_21_R5.CraftSound.minecraftToBukkit(sound);
    }
}
