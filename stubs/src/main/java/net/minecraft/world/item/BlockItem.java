// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public Block c() { return block; }
}
