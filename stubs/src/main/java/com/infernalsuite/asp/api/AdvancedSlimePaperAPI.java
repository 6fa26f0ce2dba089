// Stand-in for the slime-world server API (com.infernalsuite.asp): the slime worlds loaded on the server
// (none unless added with addLoadedWorld).
package com.infernalsuite.asp.api;

import com.infernalsuite.asp.api.world.SlimeWorld;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdvancedSlimePaperAPI {
    private static final AdvancedSlimePaperAPI INSTANCE = new AdvancedSlimePaperAPI();

    private final Map<String, SlimeWorld> loadedWorlds = new ConcurrentHashMap<>();

    private AdvancedSlimePaperAPI() {
    }

    public static AdvancedSlimePaperAPI instance() {
        return INSTANCE;
    }

    public SlimeWorld getLoadedWorld(String worldName) {
        return loadedWorlds.get(worldName);
    }

    public void addLoadedWorld(String worldName) {
        loadedWorlds.put(worldName, new SlimeWorld(worldName));
    }
}
