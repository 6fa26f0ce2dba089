// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

public class SignItem extends BlockItem {
    public SignItem(net.minecraft.world.level.block.Block block) {
        super(block);
    }
}
