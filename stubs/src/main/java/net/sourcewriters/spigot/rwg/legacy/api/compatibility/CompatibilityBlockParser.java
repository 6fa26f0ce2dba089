// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): reads an add-on's block from saved NBT; it adds itself to its add-on.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import com.syntaxphoenix.syntaxapi.nbt.NbtCompound;
import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockAccess;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;

public abstract class CompatibilityBlockParser {
    protected final RealisticWorldGenerator api;
    protected final CompatibilityAddon addon;
    protected final String namespace;

    public CompatibilityBlockParser(RealisticWorldGenerator api, CompatibilityAddon addon, String namespace) {
        this.api = api;
        this.addon = addon;
        this.namespace = namespace;
        addon.parsers.add(this);
    }

    public String getNamespace() {
        return namespace;
    }

    public abstract IBlockData parse(IBlockAccess access, NbtCompound compound);
}
