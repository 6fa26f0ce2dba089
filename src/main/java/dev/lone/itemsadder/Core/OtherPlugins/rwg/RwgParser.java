/*
 * Turns a stored NBT compound back into RealisticWorldGenerator block data. It reads the
 * compound's id string and checks that id against the custom block registry.
 */
package dev.lone.itemsadder.Core.OtherPlugins.rwg;

import com.syntaxphoenix.syntaxapi.nbt.NbtCompound;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockAccess;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.block.impl.CustomBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockParser;

public final class RwgParser extends CompatibilityBlockParser
{

    public RwgParser(RealisticWorldGenerator api, RwgAddon addon)
    {
        super(api, addon, RwgAddon.NAMESPACE);
    }

    @Override
    public IBlockData parse(IBlockAccess access, NbtCompound compound)
    {
        String namespacedId = compound.getString("id");
        PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(namespacedId);
        // An id that is not registered yields null instead of block data.
        if (customBlock == null)
        {
            return null;
        }
        // Produces the same form of data as RwgBlockSaver, namespace plus namespaced id, which
        // RwgPlacer resolves by id.
        return new CustomBlockData(RwgAddon.NAMESPACE, namespacedId);
    }
}
