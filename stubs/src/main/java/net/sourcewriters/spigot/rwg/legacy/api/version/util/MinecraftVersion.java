// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): the game version.
package net.sourcewriters.spigot.rwg.legacy.api.version.util;

public class MinecraftVersion {
    private final String version;

    public MinecraftVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
