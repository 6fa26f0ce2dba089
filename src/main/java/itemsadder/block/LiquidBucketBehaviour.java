/*
 * Bucket behaviour carrying the liquid type it holds, plus static water checks on blocks and
 * materials.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class LiquidBucketBehaviour extends Behaviour {
    public static final String LIQUID_BUCKET_ID = "liquid_bucket";

    LiquidType bucketType;

    public LiquidBucketBehaviour(CustomItem owner, LiquidType bucketType) {
        super(owner);
        this.bucketType = bucketType;
    }

    public LiquidType getBucketType() {
        return this.bucketType;
    }

    public static boolean isWaterBlock(Block block) {
        return isWater(block.getType());
    }

    public static boolean isWater(Material material) {
        // Only plain WATER counts; other materials, waterlogged blocks included, return false.
        return material == Material.WATER;
    }
}
