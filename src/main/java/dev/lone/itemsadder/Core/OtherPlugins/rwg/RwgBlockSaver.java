/*
 * Converts a world block into RealisticWorldGenerator block data when it is a placed custom block,
 * so RWG can save it by namespaced id. Any other block yields null.
 */
package dev.lone.itemsadder.Core.OtherPlugins.rwg;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;
import itemsadder.block.RegionCache;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockAccess;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.block.impl.CustomBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityAddon;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockLoader;

import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class RwgBlockSaver extends CompatibilityBlockLoader
{
    public RwgBlockSaver(RealisticWorldGenerator api, CompatibilityAddon addon)
    {
        super(api, addon, RwgAddon.NAMESPACE);
    }

    @Override
    public IBlockData load(IBlockAccess access, BlockState state, BlockData data)
    {
        // A material check runs first. Only model-block materials can hold a custom block, so
        // every other block returns null before the region cache is consulted.
        if (!PlacedCustomBlock.isModelBlock(data.getMaterial()))
        {
            return null;
        }

        RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(state.getBlock());
        // The region cache gives the custom block id stored for this block, which the registry
        // then resolves. An unknown id gives null, which is caught below.
        PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(regionCache.getCustomBlockId(state.getBlock()));

        if (customBlock == null)
        {
            return null;
        }

        return new CustomBlockData(RwgAddon.NAMESPACE, customBlock.getNamespacedID());
    }
}
