/*
 * Grows a tree from a sapling item through its TreePopulator.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SaplingBehaviour extends Behaviour {
    public static final String SAPLING_ID = "sapling";
    private final TreePopulator treeType;

    public SaplingBehaviour(CustomItem saplingItem, TreePopulator treePopulator) {
        super(saplingItem);
        this.treeType = treePopulator;
    }

    public TreePopulator getTreeType() {
        return this.treeType;
    }

    /**
     * Does nothing without a tree type or build permission. A top-supported target is cleared to
     * air without physics before spawnTree, and one item is taken only when spawnTree reports
     * success.
     */
    public void plant(ItemStack item, Player player, Block bonemealTarget) {
        if (this.treeType == null) {
            return;
        }

        if (!LocationUtils.canBuild(bonemealTarget, player)) {
            return;
        }

        if (BlockHelper.isTopSupported(bonemealTarget)) {
            bonemealTarget.setType(Material.AIR, false);
        }

        if (this.treeType.spawnTree(bonemealTarget, false))
            ItemUtils.shrinkByOne(item);
    }
}
