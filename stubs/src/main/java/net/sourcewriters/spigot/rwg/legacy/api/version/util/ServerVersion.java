// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): the server implementation version.
package net.sourcewriters.spigot.rwg.legacy.api.version.util;

public class ServerVersion {
    private final String version;

    public ServerVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
