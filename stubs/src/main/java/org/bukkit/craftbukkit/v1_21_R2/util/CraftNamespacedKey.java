// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.util;

public class CraftNamespacedKey {
    public static net.minecraft.resources.ResourceLocation toMinecraft(org.bukkit.NamespacedKey key) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(key.getNamespace(), key.getKey());
    }
}
