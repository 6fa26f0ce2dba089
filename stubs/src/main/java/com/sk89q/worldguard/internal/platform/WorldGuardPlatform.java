// Stand-in for WorldGuard (com.sk89q.worldguard): the platform that holds sessions and regions.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public class WorldGuardPlatform {
    private final SessionManager sessionManager = new SessionManager();
    private final RegionContainer regionContainer = new RegionContainer();

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
