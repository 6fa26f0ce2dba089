// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): a block as the generator keeps it.
package net.sourcewriters.spigot.rwg.legacy.api.block;

public interface IBlockData {
    String getNamespace();

    String getId();
}
