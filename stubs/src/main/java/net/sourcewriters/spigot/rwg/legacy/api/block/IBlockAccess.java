// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): the generator's block access.
package net.sourcewriters.spigot.rwg.legacy.api.block;

public interface IBlockAccess {
}
