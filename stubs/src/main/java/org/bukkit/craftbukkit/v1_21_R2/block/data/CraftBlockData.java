// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.block.data;

public class CraftBlockData {
    private final net.minecraft.world.level.block.state.BlockState state;

    public CraftBlockData(net.minecraft.world.level.block.state.BlockState state) {
        this.state = state;
    }

    public net.minecraft.world.level.block.state.BlockState getState() { return state; }
}
