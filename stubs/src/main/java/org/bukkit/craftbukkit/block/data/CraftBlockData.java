// Stand-in for the game server's unversioned implementation classes (org.bukkit.craftbukkit): only what the plug-in calls; the running v1_21_R5 classes extend this one, as on Paper.
package org.bukkit.craftbukkit.block.data;

public class CraftBlockData {
    private final net.minecraft.world.level.block.state.BlockState state;

    public CraftBlockData(net.minecraft.world.level.block.state.BlockState state) {
        this.state = state;
    }

    public net.minecraft.world.level.block.state.BlockState getState() { return state; }
}
