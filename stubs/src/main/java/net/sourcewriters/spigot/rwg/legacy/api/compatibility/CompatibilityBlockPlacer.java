// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): places an add-on's block; it adds itself to its add-on.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import com.syntaxphoenix.syntaxapi.random.RandomNumberGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.MinecraftVersion;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.ServerVersion;
import org.bukkit.Location;
import org.bukkit.block.Block;

public abstract class CompatibilityBlockPlacer {
    protected final RealisticWorldGenerator api;
    protected final CompatibilityAddon addon;
    protected final String namespace;

    public CompatibilityBlockPlacer(RealisticWorldGenerator api, CompatibilityAddon addon, String namespace) {
        this.api = api;
        this.addon = addon;
        this.namespace = namespace;
        addon.placers.add(this);
    }

    public String getNamespace() {
        return namespace;
    }

    public abstract boolean placeBlock(Location location, Block block, IBlockData data, RandomNumberGenerator random,
                                        MinecraftVersion minecraftVersion, ServerVersion serverVersion);
}
