// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.util): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.resources.ResourceLocation;
import org.bukkit.NamespacedKey;

public final class CraftNamespacedKey {
    private CraftNamespacedKey() {
    }

    public static ResourceLocation toMinecraft(NamespacedKey key) {
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), key.getKey());
    }
}
