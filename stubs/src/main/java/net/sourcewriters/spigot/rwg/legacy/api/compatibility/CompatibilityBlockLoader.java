// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): tells an add-on's block from a world block when saving; it adds itself to its add-on.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockAccess;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public abstract class CompatibilityBlockLoader {
    protected final RealisticWorldGenerator api;
    protected final CompatibilityAddon addon;
    protected final String namespace;

    public CompatibilityBlockLoader(RealisticWorldGenerator api, CompatibilityAddon addon, String namespace) {
        this.api = api;
        this.addon = addon;
        this.namespace = namespace;
        addon.loaders.add(this);
    }

    public String getNamespace() {
        return namespace;
    }

    public abstract IBlockData load(IBlockAccess access, BlockState state, BlockData data);
}
