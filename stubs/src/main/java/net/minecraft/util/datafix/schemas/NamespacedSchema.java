// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package net.minecraft.util.datafix.schemas;

public class NamespacedSchema {
    public static String ensureNamespaced(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }
}
