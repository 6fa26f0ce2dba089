// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.attribute;

public class CraftAttribute {
    public static org.bukkit.attribute.Attribute stringToBukkit(String name) {
        return org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttribute.stringToBukkit(name);
    }
}
