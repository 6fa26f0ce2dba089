// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.block;

public class CraftFurnace {
    private final net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity tileEntity;

    public CraftFurnace(net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity tileEntity) {
        this.tileEntity = tileEntity;
    }

    public net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity getTileEntity() { return tileEntity; }
}
