// Stand-in for ViaVersion (com.viaversion.viaversion): protocol versions of the server and of each player.
package com.viaversion.viaversion.api;

import com.viaversion.viaversion.protocol.ServerProtocolVersionSingleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ViaAPI {
    private final ServerProtocolVersionSingleton serverVersion;
    private final Map<UUID, Integer> playerVersions = new ConcurrentHashMap<>();

    public ViaAPI(int serverProtocol) {
        this.serverVersion = new ServerProtocolVersionSingleton(serverProtocol);
    }

    public Object getServerVersion() {
        return serverVersion;
    }

    /** A player connects with the server's own protocol unless set otherwise. */
    public int getPlayerVersion(UUID player) {
        return playerVersions.getOrDefault(player, serverVersion.highestSupportedVersion());
    }

    public void setPlayerVersion(UUID player, int protocol) {
        playerVersions.put(player, protocol);
    }
}
