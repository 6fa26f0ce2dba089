/*
 * Places fire with a fixed age given at construction and records it as a custom block in the
 * region cache. placeBlock refuses unless the block below is solid. It then stores the namespaced
 * id and a zero extra value in the cache before writing the vanilla fire data. The other placement
 * methods all route into placeBlock, and getAge and setAge read and write a block's cached value.
 */
package itemsadder.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Fire;

public class CustomFireBlock extends CustomBlock2 {
    public IntBox ageState;

    public CustomFireBlock(ConfigFile configFile, String namespace, String id, Material material, int ageState) {
        super(configFile, namespace, id, material, RealBlockType.FIRE);

        this.ageState = new IntBox(ageState);
    }

    @Override
    public boolean placeBlock(Block block, boolean solid) {
        BlockFace face = BlockFace.DOWN;
        Block targetBlock = block.getRelative(face);

        // Example: fire over air or water returns false and leaves both the world and the cache
        // unchanged.
        if (!targetBlock.getType().isSolid()) {
            return false;
        }

        Fire data = (Fire) Bukkit.createBlockData(Material.FIRE);
        data.setAge(this.ageState.value);

        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

        // The cache entry is written before the block data, and the extra value is reset to 0
        // whatever the configured age.
        cache.setBlockType(block, this.getNamespacedID());
        cache.setBlockExtra(block, 0);
        // The boolean is Bukkit's applyPhysics flag; placeDefault, placeAt and placeSimple pass
        // false.
        block.setBlockData(data, solid);
        return true;
    }

    @Override
    public boolean placeDefault(Block block) {
        return this.placeBlock(block, false);
    }

    @Override
    public boolean placeAt(Location location) {
        Block block = location.getBlock();
        return this.placeDefault(block);
    }

    @Override
    public boolean placeSimple(Block block) {
        return this.placeDefault(block);
    }

    @Override
    public boolean placeWith(Block block, boolean solid) {
        return this.placeBlock(block, solid);
    }

    public static int getAge(Block block) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

        Integer value;

        // Returns 0 when the cache has no entry for the block or its int data is null.
        if (cache.hasBlock(block) && (value = cache.getBlockIntData(block)) != null) {
            return (int) value;
        }

        return 0;
    }

    public static void setAge(Block block, int value) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

        // Writes without checking that the cache already holds a custom block here.
        cache.setBlockExtra(block, value);
    }
}
