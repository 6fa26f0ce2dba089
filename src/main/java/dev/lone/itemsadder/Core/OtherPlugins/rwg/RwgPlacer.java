/*
 * Places custom blocks during RealisticWorldGenerator generation. The block data's id is looked up
 * in the registry, and the custom block's default form is placed at the target block.
 */
package dev.lone.itemsadder.Core.OtherPlugins.rwg;

import com.syntaxphoenix.syntaxapi.random.RandomNumberGenerator;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityAddon;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockPlacer;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.MinecraftVersion;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.ServerVersion;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class RwgPlacer extends CompatibilityBlockPlacer
{
    public RwgPlacer(RealisticWorldGenerator api, CompatibilityAddon addon)
    {
        super(api, addon, RwgAddon.NAMESPACE);
    }

    /**
     * Returns true only when the id resolved and placement ran. False tells RWG that the block was
     * not handled.
     */
    @Override
    public boolean placeBlock(Location location, Block block, IBlockData blockData, RandomNumberGenerator rng, MinecraftVersion minecraftVersion, ServerVersion serverVersion)
    {
        final String blockId = blockData.getId();
        final PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(blockId);
        // An unknown id places nothing.
        if(customBlock == null)
        {
            return false;
        }
        // Only the id is taken from blockData, and the block always goes in its default form.
        customBlock.placeDefault(block);
        return true;
    }
}
