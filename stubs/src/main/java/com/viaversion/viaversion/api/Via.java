// Stand-in for ViaVersion (com.viaversion.viaversion): its API entry; the server speaks the running game's protocol.
package com.viaversion.viaversion.api;

import beer.devs.fastnbt.nms.Version;

public final class Via {
    private static final ViaAPI API = new ViaAPI(Version.get().protocol);

    private Via() {
    }

    public static ViaAPI getAPI() {
        return API;
    }
}
