// Stand-in for ViaVersion (com.viaversion.viaversion): a server that speaks one protocol version.
package com.viaversion.viaversion.protocol;

public class ServerProtocolVersionSingleton {
    private final int protocol;

    public ServerProtocolVersionSingleton(int protocol) {
        this.protocol = protocol;
    }

    public int highestSupportedVersion() {
        return protocol;
    }
}
