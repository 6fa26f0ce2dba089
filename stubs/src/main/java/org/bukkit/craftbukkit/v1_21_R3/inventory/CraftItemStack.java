// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R3.inventory;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {
    public net.minecraft.world.item.ItemStack handle;

    private CraftItemStack(net.minecraft.world.item.ItemStack handle) {
        super(org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack.asBukkitCopy(handle));
        this.handle = handle;
    }

    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        return org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack.asNMSCopy(original);
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        return org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack.asBukkitCopy(original);
    }

    public static CraftItemStack asCraftMirror(net.minecraft.world.item.ItemStack original) { return new CraftItemStack(original); }

    public static CraftItemStack asCraftCopy(org.bukkit.inventory.ItemStack original) { return new CraftItemStack(asNMSCopy(original)); }
}
